package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.OAuthToken;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An OAuth access token in JWT form, as the accounts server issues it (OAuthJWTCreator): signed
 * with one of its OAuth keys (the header's kid), the user or org it was issued for (subject,
 * zid_type, org_type), the client (azp), and per service (the audience) the scopes and the org
 * the user chose.
 */
public class OAuthJWTDecoder extends DecodedJWT {

	private OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;
	private String zid;
	private int orgType = -1;

	public OAuthJWTDecoder(String token) throws IAMException {
		super(token);
		initZidTypeAndZid();
	}

	public void initZidTypeAndZid() {
		Integer type = getClaim(JWTUtil.OAuthJWTConstants.ZID_TYPE.getName(), -1);
		zidType = type != -1 ? OAuthToken.ZIDType.getzidType(type) : OAuthToken.ZIDType.NONE;
		zid = getPayload().getSubject();
		orgType = getClaim(JWTUtil.OAuthJWTConstants.ORG_TYPE.getName(), -1);
	}

	/**
	 * Whether the token is signed (RS256) by the accounts server's key of its kid, is in its validity,
	 * and is for serviceName (in its audience). An invalid token throws a JWT error.
	 */
	public boolean validateJWT(String serviceName) throws IAMException {
		String kid = getHeader().getKeyId();
		if (kid == null) {
			throw new IAMException(IAMException.IAMErrorCode.JWT115);
		}
		JWPublicKey key = IAMProxy._getIAMInstance().getOAuthAPI().getPublicKey(IAMProxy.getIAMServerURL(), kid);
		if (key == null || key.getPublicKey() == null) {
			throw new IAMException(IAMException.IAMErrorCode.JWT106);
		}
		RSAlgorithm algorithm = new RSAlgorithm(key.getPublicKey());
		if (!JWT.verify(new DefaultJWTVerifier(), this, algorithm)) {
			throw new IAMException(IAMException.IAMErrorCode.JWT108);
		}
		List<String> audience = getPayload().getAudience();
		if (serviceName != null && (audience == null || !audience.contains(serviceName.toLowerCase(Locale.ENGLISH)))) {
			throw new IAMException(IAMException.IAMErrorCode.JWT112);
		}
		return true;
	}

	public OAuthToken.ZIDType getZidType() {
		return zidType;
	}

	public String getZid() {
		return zid;
	}

	public int getOrgType() {
		return orgType;
	}

	/** The scopes of the service (scope name: allowed operations); null when it has none. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getScopes(String serviceName) {
		Map<String, Object> scopes = getClaim(JWTUtil.OAuthJWTConstants.SCOPES.getName(), (Map<String, Object>) null);
		return scopes == null || serviceName == null ? null : (Map<String, Object>) scopes.get(serviceName.toLowerCase(Locale.ENGLISH));
	}

	/** The org the user chose for the service (org_user_zid, org_user_zid_type...); null when none. */
	@SuppressWarnings("unchecked")
	public Map<String, String> getUserOrgInfo(String serviceName) {
		Map<String, Object> orgInfo = getClaim(JWTUtil.OAuthJWTConstants.USER_ORG_INFO.getName(), (Map<String, Object>) null);
		return orgInfo == null || serviceName == null ? null : (Map<String, String>) orgInfo.get(serviceName.toLowerCase(Locale.ENGLISH));
	}
}
