/*
 * Builds signed RS256 back-channel logout tokens. Callers set issuer, subject, audience, jti and
 * session id, then call buildJWT. buildJWT adds the events claim, picks a random signing key from
 * the OAuth space registry and signs.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.ResourceException;

import org.json.JSONObject;

public class OIDCBackChannelLogoutJWTCreator {
	private JWTCreator.Builder builder=null;
	/**
	 * This URI is the only key of the events claim, and it maps to an empty JSON object.
	 */
	public static final String EVENT="http://schemas.openid.net/event/backchannel-logout";
	public static final int LEEWAY=300;
	public OIDCBackChannelLogoutJWTCreator()
	{
		builder = JWT.getJWTBuilder();
		builder.setType("JWT");
		builder.setAlgorithm(JWTConstants.JWTAlgs.RS256);	
		// Leeway is fixed at LEEWAY; no setter changes it.
		builder.setLeeway(LEEWAY);	
	}
	public void setIssuer(String issuer) 
	{
		builder.setIssuer(issuer);
	}
	public void setSubject(String subject)
	{
		builder.setSubject(subject);
	}
	
	public void setAudience(String clientId) 
	{
		builder.setAudience(clientId);
	}
	public void setJTI(String jti)
	{
		builder.setJWTID(jti);
	}
	public void setSessionId(String sessionId) throws IAMException 
	{
		builder.setClaims(OIDCJWTCreator.OIDCClaims.SESSION_ID.getName(),sessionId);
	}
	/**
	 * buildJWT calls this, so callers need not, and each build writes the claim again.
	 */
	private void setEvent() throws IAMException
	{
		JSONObject jobj=new JSONObject();
		jobj.put(EVENT, new JSONObject());
		builder.setClaims(OIDCJWTCreator.OIDCClaims.EVENTS.getName(), jobj);
	}
	public String buildJWT(String zaaid) throws ResourceException{
		setEvent();
		// The key lookup passes 300, the same value as LEEWAY.
		JWPrivateKey privateKey = JWKeysRegistry.getInstance(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(),false).getRandomPrivateKey(JWTUtil.OAuthKeyUse.SIGNATURE,300);
		builder.setKID(privateKey.getKeyId());
		Algorithm alg = new RSAlgorithm(privateKey.getPrivateKey());
		return  builder.build().sign(alg);
	}
}
