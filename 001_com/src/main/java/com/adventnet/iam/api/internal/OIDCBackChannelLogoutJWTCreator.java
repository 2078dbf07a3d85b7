/*
 * Builds the RS256-signed logout token for OpenID Connect back-channel logout. The setters fill
 * issuer, subject, audience, jti and sid into one builder. buildJWT then adds the required events
 * claim, picks a signing key for the given zaaid, sets its kid and signs.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.resource.ResourceException;

import org.json.JSONObject;

public class OIDCBackChannelLogoutJWTCreator  
{

  private JWTCreator.Builder builder =null;

  /**
   * Event key defined by the back-channel logout specification; a logout token must carry it
   * inside its events claim.
   */
  public static final String EVENT="http://schemas.openid.net/event/backchannel-logout";

  public OIDCBackChannelLogoutJWTCreator()
  {
    this.builder = JWT.getJWTBuilder();
    builder.setType("JWT");
    builder.setAlgorithm(JWTConstants.JWTAlgs.RS256);
    // The leeway here is 5*60 = 300, smaller than the 3600 the access-token and ID-token builders
    // use.
    builder.setLeeway(5*60l);
  }


  public void setIssuer(String issuer )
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
  private void setEvent() throws IAMException
  {
    JSONObject jobj = new JSONObject();
    // The standard requires the event key to map to an empty JSON object, so the claim becomes
    // {EVENT: {}}.
    jobj.put(EVENT, new JSONObject());
    builder.setClaims(OIDCJWTCreator.OIDCClaims.EVENTS.getName(),jobj);
  }

  public String buildJWT(String zaaid) throws ResourceException
  {
    // setEvent runs here rather than in a setter, so every built logout token has the events
    // claim.
    setEvent();
    JWPrivateKey privateKey =  Util.oAuthInternalAPI.getRandomPrivateKey(zaaid);
    builder.setKID(privateKey.getKeyId());
    Algorithm alg = new RSAlgorithm(privateKey.getPrivateKey());
    return builder.build().sign(alg);
  }
}
