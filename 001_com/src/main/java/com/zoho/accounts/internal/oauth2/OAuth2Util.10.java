package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.OAuthTokenUsage;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthKeys;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsService.Space;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo.PKCEVerifierType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.DBUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

public class OAuth2Util {
    static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());
    
    /**
     * For authorization_code, this loads the grant token by hash, consumes it and checks the PKCE
     * verifier. It returns true only when a verifier matched, and false when no challenge was
     * stored. For refresh_token it returns the stored "pkce_exge" flag. Any other grant type
     * returns false.
     */
    public static boolean checkPKCERequest(OAuthParams params, OAuthAccessGrantType grantType) throws IAMException, ResourceException, OAuthException
    {
    	if(grantType==OAuthAccessGrantType.authorization_code)
        {
            String code_verifier=params.getParameter("code_verifier"); 
            String tokenHash = OAuth2Util.getTokenHash(params.getCode(),false);
            // An invalid hash is treated the same as an unknown code and ends in invalid_code.
            OAuthGrantToken grnttoken = IAMUtil.isValid(tokenHash)?(OAuthGrantToken) OAuthResource.getOAuthGrantTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId(), tokenHash).addSubResource(RESOURCE.OAUTHGRANTTOKENSCOPES.table()).addSubResource(RESOURCE.OAUTHGRANTTOKENORGINFO.table()).GET():null;

            if(grnttoken==null)
            {
                throw new OAuthException(OAuthErrorCode.invalid_code);
            }
            // Grant token and its info are put on params before any PKCE outcome, so later steps
            // see them even when this returns false.
            params.setOauthGrantToken(grnttoken);
            OAuthGrantTokenInfo grntInfo=new OAuthGrantTokenInfo(grnttoken.getGrantTokenInfo());
            params.setGrantTokenInfo(grntInfo);
            
             //delete grant token
            try {
		    	// The code is deleted before the verifier is checked, so a wrong or missing
		    	// verifier still consumes it, and a retry with the same code fails with
		    	// invalid_code. A failed delete is only logged and does not stop the exchange.
		    	OAuthDBUtil.deleteGrantToken(params.getOAuthClientObject().getParent().getOauthAppGroupId(),params.getClientId(),grnttoken.getGrantToken(),true);
		    	
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting temporary grant token",e);
			}
            String codeChallenge = grntInfo.getCode_challenge();
            // No stored challenge means the code was issued without PKCE; any verifier sent is
            // ignored.
            if (codeChallenge == null)
            {
                return false;
            }
            // A missing verifier is invalid_request, while a wrong verifier is invalid_grant.
            if(Util.isValid(codeChallenge) &&  !Util.isValid(code_verifier) )
            {
                throw new OAuthException(OAuthErrorCode.invalid_request);
            }
          String codeChallengeMethod = grntInfo.getCode_challenge_method();
          PKCEVerifierType verifierType = OAuthGrantTokenInfo.PKCEVerifierType.getVerifierType(codeChallengeMethod);
          // Only PLAIN and S256 are checked here; any other verifier type falls through to return
          // false.
          switch(verifierType)
          {
              case PLAIN:
                  // Exact, case-sensitive match between the stored challenge and the raw verifier.
                  if(!codeChallenge.equals(code_verifier))
                  {
                      throw new OAuthException(OAuthErrorCode.invalid_grant);
                  }
                  return true;
              case S256:
                  try {
                      String codeVeriferSHA256;
                      MessageDigest sha2 = CodecUtil.getSafeSHA256Instance();
                      // The lock and reset keep state from any other use of this digest instance
                      // out of this hash.
                      synchronized (sha2) {
                          sha2.reset();
                          sha2.update(code_verifier.getBytes("UTF-8"));
                          final byte[] b = sha2.digest();
                          // Challenge equals base64url of SHA-256 over the UTF-8 verifier bytes,
                          // and the stored challenge must match that encoding exactly.
                          codeVeriferSHA256 = CodecUtil.BASE64_URL_ENCODE(b);
                      }

                      if(!codeVeriferSHA256.equals(codeChallenge))
                      {
                        throw new OAuthException(OAuthErrorCode.invalid_grant);
                      }
                      return true;
                  } catch (OAuthException e) {
                        throw e;
                  } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Exception while verifing PKCE",e);
                        throw new OAuthException(OAuthErrorCode.invalid_grant);
                  }
          }
        }
    	else if(grantType == OAuthAccessGrantType.refresh_token)
    	{
    		String refreshTok = params.getCode(); 
    		OAuthRefreshToken refToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(params.getClientId()), params.getClientId(), refreshTok, false);
    		if(refToken!=null)
    		{
    			params.setOAuthRefreshToken(refToken);
    			if(refToken.getOAuthRefreshTokenKeyCount()>0)
    			{
    				for(OAuthRefreshTokenKey refKey : refToken.getOAuthRefreshTokenKeyList())
    				{
    					// The first "pkce_exge" key decides. Boolean.valueOf yields true only for
    					// "true" in any case, so every other value means false.
    					if(refKey.getKeyName().equals("pkce_exge"))
    					{
    						return Boolean.valueOf(refKey.getKeyValue());
    					}
    				
    				}
    			}
    			
    		}
    	}
        return false;
    }
    
    
    /**
     * The private key is base64 PKCS#8 and the secret is base64 RSA PKCS#1 ciphertext. This
     * returns null on any failure. Result bytes become a String in the platform default charset.
     */
    private static String decrypt(String clientSecret, String privateKey) {
        String value=null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] priByte = CodecUtil.BASE64_DECODE(privateKey);
            PKCS8EncodedKeySpec KeySpec = new PKCS8EncodedKeySpec(priByte);
            PrivateKey priKey = keyFactory.generatePrivate(KeySpec); 
            byte[] decodedEncryptedSecondString = CodecUtil.BASE64_DECODE(clientSecret);
            Cipher privateDecryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            privateDecryptCipher.init(Cipher.DECRYPT_MODE, priKey);
            byte[] decryptedSecondStringByte = privateDecryptCipher.doFinal(decodedEncryptedSecondString);
            value= new String(decryptedSecondStringByte);
        } catch(Exception e) {
            LOGGER.log(Level.WARNING," error in encrypting client secret",e);

        }
        return value;
    }
    
    /**
     * Each call generates a new 1024-bit RSA key pair. It returns null only when RSA is not
     * available.
     */
    public static KeyPair getCertificate()
	{
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(1024);
			return(keyGen.generateKeyPair());
		} catch (NoSuchAlgorithmException e) {
                    LOGGER.log(Level.WARNING," error in encrypting",e);
		}
		return null;
	}
	

    /**
     * Public key is base64 X.509. PKCS#1 v1.5 padding limits the plaintext to key bytes minus 11.
     * With a 1024-bit key that is 128 - 11 = 117 UTF-8 bytes; longer input fails and null is
     * returned.
     */
    public static String encrypt(String plainText, String pubkey) {
        String cipherText = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] pubByte = CodecUtil.BASE64_DECODE(pubkey);
            X509EncodedKeySpec KeySpec = new X509EncodedKeySpec(pubByte);
            PublicKey pubKey = keyFactory.generatePublic(KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); 
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encryptedHash = cipher.doFinal(plainText.getBytes("UTF-8"));
            cipherText =  CodecUtil.BASE64_ENCODE(encryptedHash);
        } catch(Exception e) {
            LOGGER.log(Level.WARNING," error in encrypting",e);
        }
        return cipherText;
    }
    /**
     * True when this user already holds a refresh token for the client whose scopes match the
     * request: same number of scopes, every scope id requested, and the same operations.
     */
    public static boolean getRefrestTokenForGivenScope(OAuthParams params,String zuid) throws ResourceException, OAuthException, IAMException {
    	List<ScopeDetails> oauthscopes = OAuthScope.getasScopeDetails(params.getScopesDetail());
		Criteria scopeCrt = new Criteria(RESOURCE.OAUTHREFRESHTOKENSCOPES.SCOPE_ID, Comparator.IN,getScoeIds(oauthscopes));
		// The scope sub-resource is fetched with the same IN criteria, so each token lists only
		// its requested scopes.
		OAuthRefreshToken tokens[] = (OAuthRefreshToken[]) OAuthResource.getOAuthRefreshTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zuid).and(scopeCrt)).addSubResource(RESOURCE.OAUTHREFRESHTOKENSCOPES.table(), scopeCrt).build().GETS();
		Map<String, ScopeDetails> scpMap = getScopeDetailsMap(oauthscopes);
		if (tokens != null) {
			for(OAuthRefreshToken token : tokens)
			{
				// Duplicate ids in the request make its size exceed the distinct ids, so no token
				// can match.
				if(token.getOAuthRefreshTokenScopesCount()==oauthscopes.size())
				{
					boolean isAllscopes = true;
					for(OAuthRefreshTokenScopes scope : token.getOAuthRefreshTokenScopesList())
					{
						if(scpMap.containsKey(scope.getScopeId()))
						{
							// Operations must be equal; a token with more operations than
							// requested does not count.
							if(scpMap.get(scope.getScopeId()).getOperationsAsInt()!=scope.getAllowedOperations())
							{
								isAllscopes = false;
								break;
							}
						}
						else 
						{
							isAllscopes = false;
							break;
						}
					}
					if(isAllscopes)
					{
						return true;
					}
				}
				
			}
		}
    	
		return false;
    }
    private static Map<String, ScopeDetails> getScopeDetailsMap(List<ScopeDetails> scopesDetail) {
    	Map<String, ScopeDetails> scopeMap = new HashMap<>();
    	for(ScopeDetails sc : scopesDetail)
    	{
    		// For a repeated scope id, the last entry wins.
    		scopeMap.put(sc.getScopeID(), sc);
    	}
		return scopeMap;
	}
	private static String[] getScoeIds(List<ScopeDetails> list) {
		List<String> scopeIds = new ArrayList<>();
		for(ScopeDetails sc : list)
    	{
			scopeIds.add(sc.getScopeID());
    	}
		return scopeIds.toArray(new String[scopeIds.size()]);
	}

	public static OAuthKeys[] getAllCertificate() throws ResourceException {
    	return OAuthResource.getOAuthKeysURI().GETS();
    }
    
    /**
     * Never throws. A null vMode or any audit failure is caught and only logged.
     */
    public static void auditOAuthValidate(String appName, String cZid, int cType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, long validatedTime, boolean isclientPortal, OAuthAuditOpeation auditOp, boolean isOrgOAuth, DeviceVerificationMode vMode)
	{
		try {
			auditOAuth(appName, cZid, cType, userzid, zaid, ipAddress, token, parentToken, uAgent, auditOp, validatedTime, null, isclientPortal, -1, isOrgOAuth, vMode.getvModeOrdinal());
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception Occurred while OAuth auditing :: {0} - Czid :: {1}  - zid :: {2}", new Object[]{ex, cZid, userzid});
		}
	}
    
    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID)
	{
		auditOAuth(client, userzid, zaid, ipAddress, token, parentToken, uAgent, operation, validatedTime, appClientID, false, -1, false);
	}
    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal)
	{
		auditOAuth(client, userzid, zaid, ipAddress, token, parentToken, uAgent, operation, validatedTime, appClientID, isclientportal, -1, false);
	}


    /**
     * Service name defaults to "AaaServer". For internal mobile clients outside the client portal,
     * it is the registered app's service when one is found.
     */
    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth)
    {
		String servicename = "AaaServer";
		if(!isclientportal)
		{
			OAuthClientType cType = OAuthClientType.getClienType(client.getClientType());
			if(cType.isInternalMobileClient())
			{
				OAuthMobileDetails mappdetails =  OAuthMobileSSOUtil.getAppDetails(client.getClientId());
				if(mappdetails != null)
				{
					servicename = mappdetails.getAppService();
				}
			}
		}
		
		auditOAuth(servicename, client.getClientZid(), client.getClientType(), userzid, zaid, ipAddress, token, parentToken, uAgent, operation, validatedTime, appClientID, isclientportal, idp, isOrgOAuth);
	}
    
    
    public static void auditOAuth( String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth)
    {
    	auditOAuth(appName, cZid, clientType, userzid, zaid, ipAddress, token, parentToken, uAgent, operation, validatedTime, appClientID, isclientportal, idp, isOrgOAuth, -1);
    }

    /**
     * Never throws; every failure is logged and the audit record is skipped.
     */
    public static void auditOAuth( String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth, int verificationMode)
    {
		try {
                    String threadId = LogsRequestThreadlocal.getRequestID();
                    // Usage tracking gets the user agent prefixed with the request id and passed
                    // through getUserAgent with 240. The audit call still receives the raw uAgent.
                    String userAgent = threadId + "_ua_"+uAgent;
                    userAgent = Util.getUserAgent(userAgent, 240);
                    String zlHost = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : null;
                    
                    // Usage is recorded before the id swap below, so it stores the ids as passed
                    // in.
                    if (operation.updateUsage()) {
                        auditOAuthAccess(userzid, zaid, cZid, validatedTime, ipAddress, appName, userAgent);
		    }
                    
		    OAuthClientType cType = OAuthClientType.getClienType(clientType);
		     // For these clients the passed userzid is an account id. It moves to zaid, and the
		     // current user's zuid, or null without a user, becomes userzid.
		     if(isOrgOAuth || cType== OAuthClientType.APPACCOUNT_INTERNAL || cType.isExternalOrgModel())
		     {
		    	zaid = userzid;
		    	userzid = IAMUtil.getCurrentUser()!=null?IAMUtil.getCurrentUser().getZuid():null;
		    }
			AuditProxy.getAuditAPI().doOAuthAudit(appName, cZid, clientType, userzid, zaid, ipAddress, token, parentToken, uAgent, operation, validatedTime, appClientID, isclientportal, idp, zlHost, threadId, verificationMode);
                        
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception Occurred while OAuth auditing :: {0} - Czid :: {1}  - zid :: {2}", new Object[]{ex, cZid, userzid});
		
		}
    }
    /**
     * 1800000 ms is 30 minutes, the minimum gap between usage writes for one client and user pair.
     */
    private static int authOAuthUsageAuditIntervalTimeInMS = 1800000;
    public static final long LOGIN_DEVICE_TIMEOUT = 300L;
    /**
     * 300 * 3 = 900, in the same unit as LOGIN_DEVICE_TIMEOUT.
     */
    private static final long PUSH_MAX_TIME = LOGIN_DEVICE_TIMEOUT * 3;
    /**
     * Writes the client usage row at most once per interval. The last access time comes from
     * memcache when caching is on, otherwise from the DB. The config flag turns this off entirely.
     */
    public static void auditOAuthAccess(String userZid, String zaid, String clientZid, long validatedTime, String ipAddress, String serviceName, String userAgent) {
	
	if("true".equals(AccountsConfiguration.getConfiguration("disable.oauth.clientusage.timeupdate","false"))) {
	    return;
	}
	  boolean isFineLevelLoggerEnabled = LOGGER.isLoggable(Level.FINE);
        try {

            String sqlQuery = CSUtil.getStatement("oauth.usagetime.insert.update");
            if(!Util.isValid(sqlQuery)) {
                LOGGER.log(Level.WARNING, "ISCTicketUsage: Could not find SQL query to update iscTicket usage time");
                return;
            }
            
            // -1 means unknown. validatedTime minus -1 exceeds the interval, so the write
            // proceeds.
            long tokenPreviuosAccessedTime = -1;
            if (BeanProxy.isCacheEnabled())
             {
                String tokenPreviuosAccessedTimeStr = MemCacheUtil.get(MemCacheConstants.OAUTH, MemCacheConstants.getOauthTokenTicketLastAccessedTimeKey(clientZid, userZid));
                 if(tokenPreviuosAccessedTimeStr == null)
                 {
                      if(isFineLevelLoggerEnabled){
                          LOGGER.log(Level.FINE, "OAUTHUsage: client last accessed time is not present in memcache. clientZid is {0}, userZid is {1}, serviceName is {2}", new Object[]{clientZid,userZid, serviceName});
                      }
                 }
                 else 
                 {
                     // The cache's null marker counts as unknown, not as zero.
                     tokenPreviuosAccessedTime = MemCacheUtil.isNullValue(tokenPreviuosAccessedTimeStr) ? -1 : IAMUtil.getLong(tokenPreviuosAccessedTimeStr);
                      if(isFineLevelLoggerEnabled){
                          LOGGER.log(Level.FINE, "OAUTHUsage: client last accessed time is present in memcache. clientZid is {0}, userZid is {1}, serviceName is {2}, lastAccessTime is {3}, currentAccessingTime is {4}", new Object[]{clientZid,userZid, serviceName, new java.util.Date(tokenPreviuosAccessedTime), new java.util.Date(validatedTime)});
                      }
                 }
             }
             else 
             {
                 OAuthTokenUsage oauthUage = AccountsInternal.getOAuthTokenUsageURI("_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.OAUTHTOKENUSAGE.CLIENT_ID, clientZid).and(new Criteria(AccountsInternal.RESOURCE.OAUTHTOKENUSAGE.USER_ID,userZid))).build().GET();
                  if(oauthUage != null)
                 {
                	 // A non-positive stored time counts as unknown.
                	 tokenPreviuosAccessedTime = oauthUage.getClientAccessedTime()>0?oauthUage.getClientAccessedTime():-1;
                      if(isFineLevelLoggerEnabled){
                          LOGGER.log(Level.FINE, "OAUTHUsage: client last accessed time is present in DB. clientZid is {0}, userZid is {1}, iscScope is {2}, lastAccessTime is {4}, currentAccessingTime is {5}", new Object[]{clientZid,userZid, serviceName, new java.util.Date(tokenPreviuosAccessedTime), new java.util.Date(validatedTime)});
                      }
                 }
                 else 
                 {
                      if(isFineLevelLoggerEnabled){
                          LOGGER.log(Level.FINE, "OAUTHUsage: client last accessed time is not present in DB. clientZid is {0}, userZid is {1}, serviceName is {2}", new Object[]{clientZid,userZid, serviceName});
                      }
                 }
             }
             // Example: last 1,000,000 and now 2,000,000 gives a gap of 1,000,000, which is below
             // 1,800,000, so nothing is written. A validatedTime older than the stored one gives a
             // negative gap and is also skipped.
             if(validatedTime-tokenPreviuosAccessedTime<authOAuthUsageAuditIntervalTimeInMS)
                 {
                     if(isFineLevelLoggerEnabled){

                       LOGGER.log(Level.FINE, "OAUTHUsage: Not updated. Trying to update last accessed time before the time interval. clientZid is {0}, userZid is {1}, is {0}, previousAccessedTime is {1}, currentAccessingTime is {2}", new Object[]{clientZid,userZid,new java.util.Date(tokenPreviuosAccessedTime), new java.util.Date(validatedTime)});
                     }
                     return;
                 }

             // Stays -1 without zaid, without a grant, or when the lookup fails; none of these
             // stop the usage write.
             long clientApprovedTime=-1L;
             if(Util.isValid(zaid))
             {
            	 try {
        			  OAuthAccessGrant grnt = Accounts.getOAuthAccessGrantURI(zaid,userZid,clientZid).GET();
        			  if(grnt!=null)
        			  {
        			  	clientApprovedTime = grnt.getCreatedTime();
        			  }
        		} catch (Exception e) {
    			      LOGGER.log(Level.WARNING, "Exception occurred while getting access grant. clientZid is {0}, userZid is {1}, zaid is {2}", new Object[]{clientZid,userZid,zaid});
    			      LOGGER.log(Level.WARNING, null, e);
    			}
	          }
			 
             // Argument order must match the placeholders of "oauth.usagetime.insert.update".
             int updatedRow = DBUtil.getDataSourceBean(Space.IAMSUB.getDefaultValue()).executeUpdate(sqlQuery, new Object[]{clientZid, userZid, clientApprovedTime, ipAddress, validatedTime, userAgent});

                 if(isFineLevelLoggerEnabled){
                     LOGGER.log(Level.FINE, "OAUTHUsage: UPDATED. clientZid is {0}, userZid is {1}, serviceName is {2}, lastAccessTime is {3}, currentAccessingTime is {4}, result is {5}", new Object[]{clientZid,userZid, serviceName, new java.util.Date(tokenPreviuosAccessedTime), new java.util.Date(validatedTime), updatedRow});
                 }
             
             // The cache is refreshed only after the DB write returns. If the write throws, the
             // old time stays and the next call tries again.
             if (BeanProxy.isCacheEnabled())
             {
                 MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, MemCacheConstants.getOauthTokenTicketLastAccessedTimeKey(clientZid, userZid), String.valueOf(validatedTime));
             }

        }catch(Exception e) {
   			  // Usage failures are only logged and never reach the caller.
   			  LOGGER.log(Level.WARNING, "Exception occurred while updating OAUTHUsage stats. clientZid is {0}, userZid is {1}, zaid is {2}", new Object[]{clientZid,userZid,zaid});
   			  LOGGER.log(Level.WARNING, null, e);
        }

    }
}
