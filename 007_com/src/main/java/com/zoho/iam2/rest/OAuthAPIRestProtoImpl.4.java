package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.Authenticator;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.PushDeviceType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.ResourceException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Hex;

/**
 * <p>
 * Implementation class for {@link OAuthDeprecatedAPI}.
 * </p>
 */
public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI {

	 private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());

	public VOMap<String> generateUserApiKeyByOAuthToken(String clientId, long zuid, String serviceName, String[] scopes, String description, String handshakeId, String ipAddress, String userAgent) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if (user == null)
		{
			throw new IAMException(IAMErrorCode.U101);
		}
		IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
		if(!(tokenType == IAMUtil.TokenType.OAUTHTOKEN && user.getZUID() == zuid))
		{
			throw new IAMException(IAMErrorCode.U107);
		}
		try
        {
    		OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
    		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
    		if(currentOAuthToken.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
    		{
    		    List<String> allowedClientIds=OAuth2Util.getAllowedClients(client);
    		    
    		    if(allowedClientIds==null || !(allowedClientIds.contains(currentOAuthToken.getClientZID())))
    		    {
    		        throw new IAMException(IAMErrorCode.OA113);
    		    }
    		}
    		handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
    		String apiToken = OAuthKeyUtil.generateApiKey(client, user, user.getZuid(), OAuthToken.ZIDType.USER, -1, scopes, ipAddress, userAgent,description,handshakeId,2);
    		VOMap<String> tokenDetails = new VOMap<String>();
    		tokenDetails.put("apiToken", apiToken);
    		return tokenDetails;
        }
        catch (ResourceException e)
        {
        	LOGGER.log(Level.WARNING, "Exception in creating user api token ", e);
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return null;
        }
        catch (OAuthException e)
        {
        	LOGGER.log(Level.WARNING, "Exception in creating user api token ", e);
        	if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope)
        	{
        		throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
        	}
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
	}
	
	public VOMap<String> generateOrgApiKeyByOAuthToken(String clientId, long zid, ZIDType zidtype, int soidType, String serviceName, String[] scopes, String description, String handshakeId, String ipAddress, String userAgent) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if (user == null)
		{
			throw new IAMException(IAMErrorCode.U101);
		}
		IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
		if(!(tokenType == IAMUtil.TokenType.OAUTHTOKEN))
		{
			throw new IAMException(IAMErrorCode.U107);
		}
		try
        {
    		OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
    		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
    		if(currentOAuthToken.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
    		{
    		    List<String> allowedClientIds=OAuth2Util.getAllowedClients(client);
    		    
    		    if(allowedClientIds==null || !(allowedClientIds.contains(currentOAuthToken.getClientZID())))
    		    {
    		        throw new IAMException(IAMErrorCode.OA113);
    		    }
    		}
    		isUserAuthorized(zidtype, soidType, zid, user.getZUID(), true);
    		handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
    		String apiToken = OAuthKeyUtil.generateApiKey(client, user, String.valueOf(zid), zidtype, soidType, scopes, ipAddress, userAgent,description,handshakeId,2);
    		VOMap<String> tokenDetails = new VOMap<String>();
    		tokenDetails.put("apiToken", apiToken);
    		return tokenDetails;
        }
        catch (ResourceException e)
        {
        	LOGGER.log(Level.WARNING, "Exception in creating org api token ", e);
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return null;
        }
        catch (OAuthException e)
        {
        	LOGGER.log(Level.WARNING, "Exception in creating org api token ", e);
        	if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope)
        	{
        		throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
        	}
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
	}

    public String generateOrgApiKey(String clientId, long zid, ZIDType zidType, int soidType, String[] scopes, String serviceName,
            String description, String ipAddress, String userAgent) throws IAMException
    {
        try
        {
            User user = IAMUtil.getCurrentUser();
            if (user == null || (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) )
            {
                throw new IAMException(IAMErrorCode.U110);
            }
            long zuid = user.getZUID();
     
            isUserAuthorized(zidType, soidType, zid, zuid, true);
            String apiKey = OAuthKeyUtil.generateApiKey(clientId, user, String.valueOf(zid), zidType, soidType, scopes, ipAddress,
                userAgent,description);

            return apiKey;
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
        catch (OAuthException e)
        {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }
    
    private Hex hexCodec = new Hex();
    
    private boolean verifyISCSignature(String iscsignature, List<String> scopedServices) throws IAMException
    {
     
        if(!SecurityUtil.isValid(iscsignature))
        {
    		LOGGER.log(Level.SEVERE, "ISC signature not present in the URL : ");
            throw new IAMException("ISC_SIGNATURE_NOT_PRESENT");
        }
        
        String[] sigparams = iscsignature.split("-");
        if(sigparams.length == 3)
        {
            String reqServiceName = sigparams[0].trim();
            if(!SecurityUtil.isValid(reqServiceName) || (!scopedServices.contains(reqServiceName) && !scopedServices.contains("all")))
            {
                LOGGER.log(Level.SEVERE, "\"{0}\" service not allowed to communicate with this service", reqServiceName);
                throw new IAMException("ISC_UNSCOPED_SERVICE");
            }
                        
            String  reqTimeStr = sigparams[1].trim();
            if(SecurityUtil.isValid(reqTimeStr))
            {
                long signGeneratedTime = -1l;
                try
                {
                    signGeneratedTime = Long.parseLong(reqTimeStr);
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE, "Unable to parse the generated time : \"{0}\" in the iscsignature . Exception Message : {1}", new Object[]{reqTimeStr, ex.getMessage()});
                    throw new IAMException("ISC_INVALID_SIGNATURE");
                }
                long diffTime = Math.abs(System.currentTimeMillis() - signGeneratedTime) ;
                long signatureExpiryTime =  5*60*1000l;
                if(diffTime > signatureExpiryTime)
                {
                    LOGGER.log(Level.SEVERE, "\"{0}\" service ISC signature expired Generated Time : \"{1}\" Expiry Time : \"{2}\" Diff Time : \"{3}\"", new Object[]{reqServiceName,signGeneratedTime,signatureExpiryTime,diffTime});
                    throw new IAMException("ISC_SIGNATURE_EXPIRED");
                }
                
                String sign = sigparams[2].trim();
                
                Authenticator authProviderImpl = new AuthenticationProviderImpl();
                    
                String pubKeyStr = authProviderImpl.getServicePublicKey(reqServiceName);
                    
                
                if(pubKeyStr == null) 
                {
                    LOGGER.log(Level.SEVERE, "Public key not configured for this \"{0}\" ", new Object[]{reqServiceName});
                    throw new IAMException("ISC_PUBLIC_KEY_NOT_CONFIGURED");
                }
                try
                {
                    byte[] pubKeyBytes = (byte[]) hexCodec.decode(pubKeyStr);
                    X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
                    
                    KeyFactory fact = SecurityUtil.getKeyFactory();
                    
                    PublicKey publicKey = fact.generatePublic(pubKeySpec);
                    
                    Signature sig  = Signature.getInstance("MD5withRSA");
                    
                    sig.initVerify(publicKey);
                    
                    sig.update(reqTimeStr.getBytes());
                    
                    byte[] sigToVerify = SecurityUtil.BASE16_DECODE(sign);
                    
                    if(sig.verify(sigToVerify))
                    {
                        return true;
                    }
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE, "ISC signature ( {0} ) verification failed due to : \"{1}\" for this \"{2}\" ", new Object[]{iscsignature,ex.getMessage(),reqServiceName});
                    throw new IAMException("ISC_SIGNATURE_VERIFICATION_FAILED");
                }
            }
        }
        LOGGER.log(Level.SEVERE, "Invalid ISC signature : \"{0}\" passed through ", new Object[]{iscsignature});
        throw new IAMException("ISC_INVALID_SIGNATURE");
    }
    
    @Override
    public  String getClientZid(String clientId) throws IAMException
    {
        if(!Util.isValid(clientId))
        {
            LOGGER.log(Level.INFO, "clientId cannot be null" );
            throw new IAMException(IAMErrorCode.OA105);
        }
        try
        {
            OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
            return client.getClientZid(); 
        }
        catch(IAMException e)
        {
            LOGGER.log(Level.WARNING, "Exception while getting client credentials",e);
            throw e;
        }
    }
    
	@Override
	public String generateACSToken(String accessToken, String existingAcsKey, String iscSignature, String ipAddress, String userAgent) throws IAMException
	{
	    return generateACSToken(accessToken, existingAcsKey, PushDeviceType.PUSH, iscSignature, ipAddress, userAgent);
	}
	/**
	 * <p> Generate the ACS token for the access token if the access token is valid </p>
	 * @param accessToken
	 * 		OAuth access token
	 * @param existingAcsKey
	 * 		If a same token key already exist then pass that same token name to replace it
	 * @param iscSignature
     *              Inter-Service Communication signature to validate the caller service
	 * @return
	 * 		{@link String}  ACS token generated for the access token
	 * @throws IAMException
	 * 		Throws under the following condition 					<br>
	 * 		1) If the above mentioned tokens are not valid 			<br>
	 * 		2) If any internal service error                         
	 */
	public String generateACSToken(String accessToken, String existingAcsKey, PushDeviceType pushDeviceType, String iscSignature, String ipAddress, String userAgent) throws IAMException
	{
		String alloweedServices = AccountsConfiguration.getConfiguration("acstoken.allowed.services", "AaaServer");
		
		if(alloweedServices != null && verifyISCSignature(iscSignature.toLowerCase(), Arrays.asList(alloweedServices.toLowerCase().split(","))))
		{
			String tokenHash = OAuth2Util.getTokenHash(accessToken, true);
			String groupID = OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash);
	        OAuthAppGroup group = OAuthAppGroup.valueByGroupID(groupID,true);
	        
	        if(group == null)
	        {
	            String zaid=null;
	            try{
	            zaid=OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
	            }catch(ResourceException e){LOGGER.log(Level.WARNING, "Exception while getting zaid",e);}
	        
	            if (zaid!=null && !ClientPortalUtil.isClientServer())
	            {
	                LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[] { zaid});
	                
	                boolean enableException=(Boolean)AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception",false); 
	                                                 
	                if (enableException)
	                {
	                    throw new IAMException(IAMErrorCode.CP102);
	                }
	            }
	        }
			OAuthClient client = null;
			try {
				client = OAuth2Util.getOAuthClientDetails(tokenHash);
			} catch (OAuthException e) {
				throw new IAMException(IAMErrorCode.Z101, e.getMessage());
			}
			String token = OAuth2Util.generateACSToken(tokenHash, client, existingAcsKey, pushDeviceType);
			return token;
		}
		throw new IAMException(IAMErrorCode.ACL01);
	}

	public boolean removeACSToken(String acsToken, String iscSignature, String ipAddress, String userAgent) throws IAMException 
	{
		String alloweedServices = AccountsConfiguration.getConfiguration("acstoken.allowed.services", "AaaServer");
		
		if(alloweedServices != null && verifyISCSignature(iscSignature.toLowerCase(), Arrays.asList(alloweedServices.toLowerCase().split(","))))
		{
			String cZid = OAuth2Util.getClientZidFromACSToken(acsToken);
			String groupID=OAuth2Util.getAppGroupIDFromClientZID(cZid);
			OAuthAppGroup  group=OAuthAppGroup.valueByGroupID(groupID,true);
			
			if (group==null) 
			{
			    String zaid =null;
			    try{
			    zaid=OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
			    }catch(ResourceException e){LOGGER.log(Level.WARNING, "Exception while getting zaid",e);}
			
			    if (zaid!=null && !ClientPortalUtil.isClientServer())
			    {
			        LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[] { zaid});
	                
	                boolean enableException=(Boolean)AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception",false); 
	                    
	                if (enableException)
	                {
	                    throw new IAMException(IAMErrorCode.CP102);
	                }
			    }
			}
		
			return OAuth2Util.deleteAcsToken(acsToken);
		}
		throw new IAMException(IAMErrorCode.ACL01);
	}

	public OAuthToken validateAcsToken(String acsToken, String serviceName,
	        PushDeviceType pushDeviceType, String ipaddress, String userAgent) throws IAMException {
		String cZid = OAuth2Util.getClientZidFromACSToken(acsToken);
		String groupID=OAuth2Util.getAppGroupIDFromClientZID(cZid);
		OAuthAppGroup  group=OAuthAppGroup.valueByGroupID(groupID,true);
		
		if (group==null) 
		{
		    String zaid =null;
		    try{
		    zaid=OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
		    }catch(ResourceException e){LOGGER.log(Level.WARNING, "Exception while getting zaid",e);}
		    
		    if (zaid!=null && !ClientPortalUtil.isClientServer())
		    {
		        LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[] { zaid});
                
                boolean enableException=(Boolean)AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception",false); 
                    
                if (enableException)
                {
                    throw new IAMException(IAMErrorCode.CP102);
                }
		    }
		}
	
		OAuthInternalToken key = OAuth2Util.getAcsRefreshTokenKey(pushDeviceType, acsToken);
		
		if(key == null)
		{
			return null;
		}
		
		OAuthClient authClient;
		OAuthRefreshToken refToken;
		
		try {
			authClient = Util.oAuthInternalAPI.getOAuthClient(key.getParent().getOauthAppGroupId(), key.getParent().getClientId(), false);
			
			if(authClient == null)
			{
				return null;
			}
			refToken = Util.oAuthInternalAPI.getRefreshToken(authClient.getParent().getOauthAppGroupId(), authClient.getClientId(), key.getParent().getRefreshToken(),true);
			
			if(refToken == null)
			{
				return null;
			}
			
			User user = Util.USERAPI.getUserFromZUID(refToken.getUserZid());
			
	        if(user == null || !user.isActive())
	        {
	        	throw new IAMException("ACCOUNT_NOT_ACTIVE");
	        }
	        
	        OAuthToken validatedToken = new OAuthToken(ZIDType.getzidType(refToken.getZidType()), refToken.getUserZid(), authClient.getClientZid(), authClient.getClientId(), authClient.getClientName(), acsToken, -1L, authClient.getClientType(), refToken.getRefreshToken(), 0, authClient.getCreatedTime());
			
			return validatedToken;
		} catch (IAMException e) {
			throw e;
		}
	}
	
	/**
     *{@inheritDoc}
     */
    @Override
    public String generateUserOAuthRefreshTokenbyTicket(String clientId, long zuid, ZIDType zidType, int soidType, long zid, String [] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException
    {
    	try
        {
            User user = IAMUtil.getCurrentUser();
            if (user == null || (user.getZUID() != zuid) || (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET))
            {
                throw new IAMException(IAMErrorCode.U110);
            }
     
            isUserAuthorized(zidType, soidType, zid, zuid, false);
        	String refToken = OAuth2Util.generateUserInternalRefreshToken(user, clientId, zid, zidType, soidType, scopes, ipAddress, userAgent);

            return refToken;
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
        catch (OAuthException e)
        {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
        	if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope)
            {
                throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
            }
        	
        	if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant)
            {
                throw new IAMException(IAMErrorCode.U107);
            }
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
    }

}
