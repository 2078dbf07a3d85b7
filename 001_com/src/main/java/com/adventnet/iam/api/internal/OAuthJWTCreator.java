/*
 * Builds RS256-signed OAuth access-token JWTs: the constructor fixes the header type, algorithm
 * and leeways, then the setters write claims into one shared builder. These cover client, subject,
 * org and scope data and a hashed refresh-token session id. buildJWT must come last, because it
 * sets the key id and signs whatever claims were set before it.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.JWTUtil.OAuthJWTConstants;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthJWTCreator 
{
  static final Logger LOGGER = Logger.getLogger(OAuthJWTCreator.class.getName());
  
  /**
   * Shared by every setter and by buildJWT, so the claims a call adds stay until the token is
   * signed.
   */
  private JWTCreator.Builder builder =null;
  
  /**
   * 5*60 gives 300 for the issued-at check, while the general leeway set in the constructor is
   * 60*60 = 3600.
   */
  private static final int ISSUED_AT_LEEWAY=5*60;
 
  public OAuthJWTCreator()
  {
    this.builder = JWT.getJWTBuilder();
    builder.setType("JWT");
    builder.setAlgorithm(JWTConstants.JWTAlgs.RS256);
    builder.setIssuedAtLeeway(ISSUED_AT_LEEWAY);
    builder.setLeeway(60*60l);
  }

  public void setJTI(String jti)
  {
    builder.setJWTID(jti);
  }


  /**
   * Puts the client id in the authorized-party claim and the numeric client type in its own claim.
   */
  public void setClientDetails(String clientZid ,int clientType) throws IAMException
  {
    // The client id.
    builder.setAuthorizedParty(clientZid);    		
    // set client type as OAuthJWTConstants.CLIENT_TYPE
    builder.setClaims(OAuthJWTConstants.CLIENT_TYPE.getName(),clientType);    
  }

  /**
   * Both numeric types go in as claims, and the zid becomes the token subject.
   */
  public void setTokenDetails(int zidType , int orgType ,String zid) throws IAMException
  {     
    builder.setClaims(OAuthJWTConstants.ZID_TYPE.getName(),zidType);    
    builder.setClaims(OAuthJWTConstants.ORG_TYPE.getName(),orgType);    
    builder.setSubject(zid);		
  }                                                                                                                                                                      

  /**
   * Groups org entries by service name into one nested map per service. For example, an
   * application-based entry and an org entry for the same service end up in one map, because the
   * existing map is reused.
   */
  public void setUserOrgInfoDetails(List<OAuthRefreshTokenOrgInfo> orgInfo) throws IAMException
  {
    Map<String , Map<String , String>> orgMap = new HashMap<String, Map<String,String>>();

    for(OAuthRefreshTokenOrgInfo inf : orgInfo)
    {
      Map<String , String> info = null;

      if(orgMap.containsKey(inf.getServiceName()))
      {
        info = orgMap.get(inf.getServiceName());
      }
      else
      {
        info =new HashMap<String, String>();
      }

      // An entry whose type falls to the default branch adds no keys, but its service is still put
      // in the claim with its map, which may be empty.
      switch (ZIDType.getzidType(inf.getZidtype())) 
      {
	case APPLICATION_BASED:
	  info.put(OAuthJWTConstants.APPLICATION_BASED.getName(),inf.getZid());
	break;

	case APPACCOUNT:
	case SERVICEORG:
	  // For these two types, both the org-type and zid-type keys get the entry's numeric zid type
	  // as a string.
	  info.put(OAuthJWTConstants.ORG_USER_ORG_TYPE.getName(),String.valueOf(inf.getZidtype()));
	  info.put(OAuthJWTConstants.ORG_USER_ZID_TYPE.getName(),String.valueOf(inf.getZidtype()));
	  info.put(OAuthJWTConstants.ORG_USER_ZID.getName(),inf.getZid());
	  break;

	default:
	break;
      }

      orgMap.put(inf.getServiceName(), info);
    }

    builder.setClaims(OAuthJWTConstants.USER_ORG_INFO.getName(),orgMap);
  }


  /**
   * Builds the scopes claim as service, then scope, then allowed operations, and builds the
   * audience from the same pass.
   */
  public void setScopes(List<OAuthRefreshTokenScopes> scopes)throws IAMException
  {
    Map<String , Map<String , Object>> scopeMap = new HashMap<String, Map<String,Object>>();
    List<String> audience = new ArrayList<String>();

    for(OAuthRefreshTokenScopes sc : scopes)
    {
      OAuthScope oAuthScope = OAuthScope.getOAuthScope(sc.getScopeId());

      // Scope ids that don't resolve to a known scope are dropped silently, so they add neither a
      // scope nor an audience entry.
      if(oAuthScope == null)
      {
	continue;
      }

      Map<String , Object> map = null;

      // Service and scope names are lowercased, so keys that differ only in case merge. A repeated
      // scope name in one service keeps the last operations value.
      String servName = oAuthScope.getAppName().toLowerCase();
      if(scopeMap.containsKey(servName))
      {
        map = scopeMap.get(servName);
      }
      else
      {
	// A service joins the audience only the first time it is seen. For example, scopes a.read,
	// a.write and b.read give the audience [a, b].
	audience.add(servName);
	map = new HashMap<String , Object>();
      }

      map.put(oAuthScope.getScopeName().toLowerCase(),sc.getAllowedOperations());
      scopeMap.put(servName, map);
    }

    builder.setClaims(OAuthJWTConstants.SCOPES.getName(), scopeMap);
    builder.setAudience(audience);
  }


  /**
   * Same grouping as setScopes, but it reads service, scope and operations straight from each
   * ScopeDetails entry without a lookup or skip.
   */
  public void setScope(List<ScopeDetails> scopeDetails)throws IAMException
  {
    Map<String , Map<String , Object>> scopeMap = new HashMap<String, Map<String,Object>>();
    List<String> audience = new ArrayList<String>();

    for(ScopeDetails sc : scopeDetails)
    {
      String servName = sc.getServiceName().toLowerCase();
      Map<String , Object> map = null;

      if(scopeMap.containsKey(servName))
      {
	map = scopeMap.get(servName);
      }
      else
      {
	audience.add(servName);
	map = new HashMap<String, Object>();
      }

      map.put(sc.getScope().toLowerCase(),sc.getOperationsAsInt());
      scopeMap.put(servName,map);
    }

    builder.setClaims(OAuthJWTConstants.SCOPES.getName(), scopeMap);
    builder.setAudience(audience);
  }

  public void setRefreshTokenSessionID(String refreshToken)
  {
    try
    {
      // The claim holds the first 40 characters of the Base64 SHA-512 digest of the refresh token,
      // never the token itself.
      String sessionId = CodecUtil.sha512UsingBase64(new String[]{refreshToken}).substring(0,40);
      builder.setClaims(OAuthJWTConstants.REF_SESS_ID.getName(),sessionId);
    }
    catch(Exception e)      
    {
      // If hashing fails, the error is logged and the token is built without the session-id claim.
      LOGGER.log(Level.SEVERE,"Exception while creating message digest " ,e);
    }
  }

  public String buildJWT() throws ResourceException
  {
    // JWPrivateKey class has two members keyId and PrivateKey.Private key will be fetched and for signing JWT. keyId will be set as kid in JWT header.
    JWPrivateKey privateKey =  Util.oAuthInternalAPI.getRandomPrivateKey(null);
    
    // set key id in jwt header
    builder.setKID(privateKey.getKeyId());
    
    // initialize RSAlgorithm using private key
    Algorithm alg = new RSAlgorithm(privateKey.getPrivateKey()); 
    
    // build jwt with claims
    return builder.build().sign(alg);
   
  }
}
