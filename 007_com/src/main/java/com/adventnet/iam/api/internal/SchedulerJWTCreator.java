/*
 * Builds RSA-signed JWTs that carry a user's subject, a masked session ticket, the client IP and
 * the user agent, with a lowercased service id as the audience. Callers set the audience and the
 * user details on the inherited builder first, then call buildJWT, which picks a signature key
 * from the internal OAuth app group's key registry using the leeway field, records its key id,
 * signs, and sets the issuer to the IAM server URL plus the app group path.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerJWTCreator extends OAuthJWTCreator {

	private static final Logger LOGGER = Logger.getLogger(SchedulerJWTCreator.class.getName());

	public SchedulerJWTCreator(long leeway) {
		setLeeway(leeway);
	}
	
	public void setServiceName(String serviceId) {
		builder.setAudience(serviceId.toLowerCase());
	}
	
	public void setUserAndSessionDetails(String zuid, String ticket, String ip, String ua) throws IAMException {
		// The two -1 values are not read, because the override below only sets the subject.
		setTokenDetails(-1, -1, zuid);
		try {
			// If masking the ticket throws, both warnings are logged and the token is still built,
			// only without the ticket claim.
			builder.setClaims(JWTUtil.OAuthJWTConstants.USER_TICKET.getName(), AuditHandler.maskTokenDigest(zuid, ticket));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while hashing user ticket for zuid: {0}", zuid);
			LOGGER.log(Level.WARNING,"Exception while hashing user ticket", e);
		}
		builder.setClaims(JWTUtil.OAuthJWTConstants.IP_ADDRESS.getName(), ip);
		builder.setClaims(JWTUtil.OAuthJWTConstants.USER_AGENT.getName(), ua);
	}
	
	@Override
	public void setTokenDetails(int clientType, int accessType, String userZid) throws IAMException {
		// Client type and access type are ignored, so scheduler tokens carry only the subject from
		// this call.
		builder.setSubject(userZid);
	}

	@Override
	public String buildJWT() throws ResourceException {
		// The key id set on the next line must come from this same key, so that a verifier can
		// find the public half to check the RSA signature.
		JWPrivateKey pKey = JWKeysRegistry.getInstance(OAuth2Util.OAuthAppGroup.OAUTH_INTERNAL.getOAuthAppGroupID(), false).getRandomPrivateKey(JWTUtil.OAuthKeyUse.SIGNATURE, leeway);
		builder.setKID(pKey.getKeyId() );
		Algorithm algo = new RSAlgorithm(pKey.getPrivateKey());
		return builder.setIssuer(IAMProxy.getIAMServerURL() + "/oauthapp/" + OAuth2Util.OAuthAppGroup.OAUTH_INTERNAL.getOAuthAppGroupID()).build().sign(algo);
	}
	
}
