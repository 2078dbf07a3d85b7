/*
 * Answers OAuth token, API key, ACS and notification token, JWT public key and JTI checks for an
 * agent from cached entries read through MemCacheUtil in the OAUTH and OAUTH_ACS namespaces. The
 * full validators load the cached token through the private validate, which checks the account,
 * portal and expiry. They then require the token in a per-user token set, attach scope info
 * obtained through getOAuthAPI(), check the requested scopes, and apply the IP and device rules. A
 * needed entry that is absent usually raises AGENT_CACHE_MISS_404, which is kept apart from the
 * Z101 rejection codes. The only state held inside the process is the static JWT key map, shared
 * by all instances.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.Arg;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OAuthAPIAgentCache;
import com.adventnet.iam.OAuthOrgVO;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VO;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthScopeProto;
import com.zoho.accounts.cache.AgentAuditUpdater;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends AgentCache, whose zaid is read back through getZaid() by the client portal check in
 * validate.
 */
public class OAuthAPIAgentCacheImpl extends AgentCache implements OAuthAPIAgentCache
{
    static final Logger LOGGER = Logger.getLogger(OAuthAPIAgentCacheImpl.class.getName());
    
    /**
     * Process-local cache of JWT public keys of the IAM server, keyed by kid
     */
    private static HashMap<String, JWPublicKey> jwtPublicKeyMap = null;
    /**
     * No Arg Constructor
     */
	public OAuthAPIAgentCacheImpl() {
		// No zaid is set, so the portal check in validate runs against a null zaid.
		super(null);
	}
	/**
	 * Constructor which sets the zaid value
	 * @param zaid ZAID value
	 */
	public OAuthAPIAgentCacheImpl(String zaid)
	{
		super(zaid);
	}
    /**
     * The order is fixed: the token is loaded and checked first, then its membership in the user's
     * token set, then scope info, the scope check and the access rules. Any IAMSecurityException
     * raised on that path becomes a Z101 IAMException carrying the security error code.
     */
    @Override
    public OAuthToken validateV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, boolean auditValidate) throws IAMException{
    	try{
	    	OAuthToken oauthObj = validate(oauthToken, serviceName);
	        MemCacheKey hashSetKey =  MemCacheConstants.getOAuthServiceHashTokenListKey(oauthObj.getUserZID());
	        
	        // The cached token VO alone is not enough. The token must also be listed in the set
	        // keyed by its user ZID, and if it is not, the result is a cache miss rather than a
	        // rejection.
	        if(!MemCacheUtil.isInSet(MemCacheConstants.OAUTH, hashSetKey, oauthToken)){
	        	throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	        }
	
	    	// The client ZID passed on comes from the cached token, not from the caller.
	    	OAuthTokenForService serviceInfo = getOAuthAPI().validateOAuthTokenForServiceV1(oauthObj.getClientZID(), oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, auditValidate);
	        // A null scope result means no scope information exists for this token and service. It
	        // is reported as an invalid scope, not as a miss.
	        if (serviceInfo == null) {
	            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
	        }
	        // The scope info is attached before the scope check and the access check, which both
	        // run on this same token object.
	        oauthObj.setOAuthScopeAndOrgInfo(serviceInfo);
	        OAuthTokenManager.checkForAllowedScopes(oauthObj, userScope, orgScope, ops);
	        validateRequestForAccess(oauthToken, oauthObj, mdmToken, ipaddress);
	    	return oauthObj;
    	}catch(IAMSecurityException sqe){
    		throw new IAMException(IAMException.IAMErrorCode.Z101, sqe.getErrorCode());
    	}
    }
    
    /**
     * A missing VO is a hard rejection (INVALID_OAUTHTOKEN). For USER tokens that carry a user,
     * the account for the named service must be enabled, and a client portal user must belong to
     * the portal of this agent's zaid, or JR105 is raised. For other token types, an OAuth
     * exception string stored on the cached token is rethrown as Z101. Expiry is checked last.
     */
    private OAuthToken validate(String oauthToken, String serviceName) throws IAMException{
    	VO vo = null;
    	MemCacheKey key  = MemCacheConstants.getOAuthTokenKey(oauthToken);
        vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, key);
        if (vo == null) {
        	throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHTOKEN");
        }
        OAuthToken oauthObj = (OAuthToken) vo;
        if (oauthObj.getZIDType() == OAuthToken.ZIDType.USER) {
        	if(oauthObj.getUser() != null) {
                Service service = getServiceAPI().getService(serviceName);
                // The user ZID stored on the token is parsed as a long, and the account is looked
                // up per service id, so the same user can be enabled for one service and not
                // another.
                UserAccount ua = getUserAPI().getAccount(Long.parseLong(oauthObj.getUserZID()), service.getServiceId());
                if (!ua.isEnabled()) {
                    throw new IAMException(IAMException.IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
                }
                User user = oauthObj.getUser();
                if (user != null) {
                    if (user.isClientPortalUser() && !IAMUtil.isUserInCurrentPortal(user, getZaid())) {
                    	throw new IAMException(IAMException.IAMErrorCode.JR105);
                    }
                }
        	}
        }
        else if (oauthObj.getOAuthException() != null) {
        	throw new IAMException(IAMException.IAMErrorCode.Z101, oauthObj.getOAuthException());
        }
        // An expiry of -1 means the token never expires. An expired token counts as a cache miss
        // rather than as invalid; for example, expiry 1000 and a current time of 2000 throws
        // AGENT_CACHE_MISS_404.
        if(oauthObj.getExpiryTime() != -1 && oauthObj.getExpiryTime() < System.currentTimeMillis())
        {
        	throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
        return oauthObj;
    }
    
    /**
     * The path is chosen by two configuration flags. When both are "true", the routing-policy
     * branch runs; otherwise the older IP and device branch runs. In either case, a client access
     * IP restriction on the token is enforced at the end. Both branches apply only to client
     * categories that require an IP check, and only to tokens that are neither org-authorized nor
     * client-whitelisted.
     */
    private void validateRequestForAccess(String oauthToken, OAuthToken oauthObj, String mdmToken, String ipaddress) throws IAMException{
    	AccountsConstants.OAuthClientCategory clientType = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauthObj.getClientType());
	    if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue())) {
	    	if(clientType.isIPCheckRequired() && !oauthObj.isOrgAuth() && !oauthObj.isClientWhitelisted()) {
                // The device details come from the request's MDM token, validated against the
                // device details stored on the token. They may be null, in which case the request
                // info is built from the IP alone.
                ManagedDeviceDetails deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken, oauthObj.getDeviceDetails());
	    		String reqeustInfo = OAuthTokenManager.constructRequestInfo(ipaddress, deviceDetails != null ? deviceDetails.getMdmToken() : null, null);
	    		if(!oauthObj.isAllowedRequest(reqeustInfo)) {
                // Check that the request comes from an allowed source (IP address or managed device).
		    		ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.OAUTHTOKEN, oauthObj.getUser(), ipaddress, null, deviceDetails);
         	    }
             	// This line is reached only when the request was already allowed or
             	// ConditionalAccessUtil.validateRequest returned without throwing. Recording the
             	// request info lets isAllowedRequest accept it on the token afterwards.
             	oauthObj.addAllowedRequest(reqeustInfo);
                if (deviceDetails != null) {
                    // The device's user list is cleared before the validated device details are
                    // stored on the token.
                    deviceDetails.setDeviceUsers(null);
                    oauthObj.setDeviceDetails(deviceDetails);
                }
	    	}
	    }
    else if(clientType.isIPCheckRequired() && !oauthObj.isOrgAuth() && !oauthObj.isClientWhitelisted() && !oauthObj.isAllowedIp(ipaddress)){
            // A token bound to a device requires a request MDM token that validates against that
            // device; otherwise MDM002 is raised and no IP fallback is tried.
            if (oauthObj.getDeviceDetails() != null) {
                if (mdmToken == null || IAMUtil.validateAndGetDeviceDetails(mdmToken, oauthObj.getDeviceDetails()) == null) {
                    throw new IAMException(IAMException.IAMErrorCode.MDM002);
                }
            }
        else {
                // With this class as the API, the four-argument validateRequestForAccess below
                // answers IP_ADDRESS or AUTHORIZEDDEVICE, or throws a cache miss.
                String vMode = getOAuthAPI().validateRequestForAccess(oauthToken, oauthObj.getUser().getZuid(), mdmToken, ipaddress);

                if(vMode == null)
                {
                	 throw new IAMException(IAMException.IAMErrorCode.Z101, "IP_NOT_ALLOWED");
                }

                AccountsConstants.DeviceVerificationMode verificationMode = AccountsConstants.DeviceVerificationMode.getMode(vMode);
                
                // A mode that carries an error code is a failed verification. It is logged with
                // whether an MDM token was present, then thrown with that code.
                if (verificationMode.getIAMErrorCode() != null)
                {
                	LOGGER.log(Level.INFO, "verification Mode {0}, mdmToken present {1}, ipaddress {2}", new Object[]{vMode, mdmToken != null, ipaddress});
                	throw new IAMException(verificationMode.getIAMErrorCode());
                }
                
                // The factor that passed is recorded on the token: the MDM token for an authorized
                // device, or the IP for an address match.
                switch(verificationMode) {
                case AUTHORIZEDDEVICE:{
                    oauthObj.setMDMToken(mdmToken);
                    break;
                    }
                case IP_ADDRESS:{
                    oauthObj.setAllowedIps(ipaddress);
                    break;
                    }
                default : 
                	break;
                } 
                }    
            }
    // This check runs after both branches, and even for org-authorized or whitelisted tokens,
    // whenever the token carries a client access IP list.
    if (oauthObj.getClientAccessIp() != null && !OAuthTokenManager.isAllowedIpForClient(oauthObj.getClientAccessIp(), ipaddress)) {
            LOGGER.log(Level.INFO, "not in client access ip ");
            throw new IAMException(IAMException.IAMErrorCode.Z101, "IP_NOT_ALLOWED");
        }
    }
    
    /**
     * Only the token and service name form the key. The result is the cached per-service
     * OAuthTokenForService, and null reaches validateV1 as an invalid scope.
     */
    @Override
	public OAuthTokenForService validateOAuthTokenForServiceV1(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, boolean auditValidate) throws IAMException {
    	MemCacheKey serviceScopeKey = MemCacheConstants.getOAuthTokenScopesKey(oauthToken, serviceName);
		OAuthTokenForService otfs = (OAuthTokenForService) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, serviceScopeKey);
    	return otfs;
	}
    
    /**
     * customScopeData is dotted. The first segment is the parent service, the text between the
     * first and last dots is the scope name, and the last segment is the operation. The token must
     * first pass the parent service scope check, and then the child scopes of serviceName are
     * checked against the requested scopes.
     */
    @Override
	public OAuthToken validateOAuthTokenForCustomServiceV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData, boolean auditValidate) throws IAMException {
    	try
    	{
	    	OAuthToken oauthObj = validate(oauthToken, serviceName);
	        MemCacheKey hashSetKey =  MemCacheConstants.getOAuthServiceHashTokenListKey(oauthObj.getUserZID());
	       
	        if(!MemCacheUtil.isInSet(MemCacheConstants.OAUTH, hashSetKey, oauthToken)){
	        	throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	        }
	        // For example, "Parent.scope.name.X" gives scopeArr[0] "Parent" and scopeName
	        // "scope.name", and "X" is passed to OAuthScopeOperation.getValue.
	        String[] scopeArr = customScopeData.split("\\.");
	        String scopeName = customScopeData.substring(customScopeData.indexOf(".") + 1, customScopeData.lastIndexOf("."));
	        List<String> scopeList = new ArrayList<String>(1); 
	        scopeList.add(scopeName);
	        // The single scope name serves as both the user scope and the org scope list for the
	        // parent check.
	        OAuthTokenForService parentServiceInfo = getOAuthAPI().validateOAuthTokenForServiceV1(oauthObj.getClientZID(), oauthToken, scopeArr[0], scopeList, scopeList, OAuthTokenManager.OAuthScopeOperation.getValue(scopeArr[scopeArr.length-1]), ipaddress, userAgent, auditValidate);
	        
	        //validate the parent service scope first
	        oauthObj.setOAuthScopeAndOrgInfo(parentServiceInfo);
	        //check the parent scope for the requested operation
	        OAuthTokenManager.checkForAllowedScopes(oauthObj, scopeList, scopeList, OAuthTokenManager.OAuthScopeOperation.getValue(scopeArr[scopeArr.length-1]));
	        
	        // The child scope info replaces the parent's on the token before the caller's scopes
	        // and operation are checked.
	        OAuthTokenForService childServiceInfo = getOAuthAPI().getChildServiceScopes(oauthToken, serviceName, ipaddress, userAgent);
	        oauthObj.setOAuthScopeAndOrgInfo(childServiceInfo);
	        OAuthTokenManager.checkForAllowedScopes(oauthObj, userScope, orgScope, ops);
	        validateRequestForAccess(oauthToken, oauthObj, mdmToken, ipaddress);
	    	return oauthObj;
    	}catch(IAMSecurityException sqe){
    		throw new IAMException(IAMException.IAMErrorCode.Z101, sqe.getErrorCode());
    	}
    }
    
    @Override
	public OAuthTokenForService getChildServiceScopes(String oauthToken, String serviceName, String ipaddress, String userAgent) throws IAMException {
    	// The "_int" suffix keeps child scope entries apart from the plain service entry of the
    	// same token. For example, service "Svc" is read under the key built for "Svc_int".
    	MemCacheKey serviceScopeKey = MemCacheConstants.getOAuthTokenScopesKey(oauthToken, serviceName+"_int");
		OAuthTokenForService otfs = (OAuthTokenForService) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, serviceScopeKey);
    	return otfs;
	}
    
    /**
     * This differs from validateV1 in three ways. A missing API key VO returns null instead of
     * throwing, the user's IP restriction is checked directly, and set membership is checked after
     * the scope info instead of before. A successful validation is queued for audit.
     */
    @Override
    public OAuthToken validateApiTokenV1(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, boolean auditValidate) throws IAMException {
    	try{
	    	MemCacheKey key = MemCacheConstants.getApiTokenKey(apiKey);
	        VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, key);
	        if (vo == null) {
	            return null;
	        }
	        
	        OAuthToken oauthObj = (OAuthToken) vo;
	        if (oauthObj.getZIDType() == OAuthToken.ZIDType.USER && oauthObj.getUser() != null) {
	            Service service = getServiceAPI().getService(serviceName);
	            UserAccount ua = getUserAPI().getAccount(Long.parseLong(oauthObj.getUserZID()), service.getServiceId());
	            if (!ua.isEnabled()) {
	                throw new IAMException(IAMException.IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
	            }
	            // IP restriction for the user
	            if (IAMUtil.isIPAllowed(IAMUtil.TokenType.ZAPIKEY, oauthObj.getUser(), ipaddress) != null) {
	                // A non-null result from isIPAllowed means the address was refused.
	                throw new IAMException(IAMException.IAMErrorCode.Z101, "IP_NOT_ALLOWED");
	            }
	        }
	
	        OAuthTokenForService serviceInfo = getOAuthAPI().validateApiTokenForService(oauthObj.getClientZID(), apiKey, serviceName, userScope, orgScope, ops, ipaddress, userAgent);
	        if (serviceInfo == null) {
	            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
	        }
	        oauthObj.setOAuthScopeAndOrgInfo(serviceInfo);
	        
	        MemCacheKey hashSetKey =  MemCacheConstants.getOAuthServiceAPITokenListKey(oauthObj.getUserZID());
	        // API keys are listed in their own per-user set, separate from the OAuth token set
	        // used by validateV1.
	        if(!MemCacheUtil.isInSet(MemCacheConstants.OAUTH, hashSetKey, apiKey)){
	        	throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	        }
	        
	        OAuthTokenManager.checkForAllowedScopes(oauthObj, userScope, orgScope, ops);
	        // The audit is queued only after every check above has passed. Any throw skips it.
	        AgentAuditUpdater.enqOAuthTokenValidate(oauthObj, serviceName, ipaddress, userAgent, false);
	        return oauthObj;
    	}catch(IAMSecurityException sqe){
    		throw new IAMException(IAMException.IAMErrorCode.Z101, sqe.getErrorCode());
    	}
	}
    
    @Override
	public OAuthTokenForService validateApiTokenForService(String clientZid, String apiToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {
    	// API key scope entries use their own key form, so an OAuth token and an API key with the
    	// same text do not share scope entries.
    	MemCacheKey serviceScopeKey = MemCacheConstants.getApiTokenScopesKey(apiToken, serviceName);
    	OAuthTokenForService otfs = (OAuthTokenForService) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, serviceScopeKey);
    	return otfs;
	}
    
    @Override
 	public String getClientZid(String clientId) throws IAMException{
        // Maps a client id to its cached client ZID string, with no further checks.
        MemCacheKey key  = MemCacheConstants.getOAuthClientZidKey(clientId);
        String clientZid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, key);
        return clientZid;
 	}
 	
 	/**
	 * To validate ACS Token
	 *
	 * @param acsToken  - the ACS Token
	 * @param serviceName  - the service name
	 * @param pushDeviceType - the device type to be checked
	 * @param ipaddress - IPAddress of the user
	 * @param userAgent - UserAgent of the client
	 * @return - the OAuthToken VO if acs token validated successfully, else null or IAMException with Error code will thrown. 
	 * @throws IAMException 
	 */	
	@Override
	public OAuthToken validateAcsToken(String acsToken, String serviceName, AccountsConstants.PushDeviceType pushDeviceType, String ipaddress, String userAgent) throws IAMException {
		
		// The push device type name is part of the key, so one ACS token cached for two device
		// types gives two separate entries. A missing entry returns null. A missing or inactive
		// user raises ACCOUNT_NOT_ACTIVE.
		MemCacheKey key  = MemCacheConstants.getOAuthACSTokenKey(acsToken, pushDeviceType.name());
        VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH_ACS, key);
        if (vo == null) {
            return null;
        }
        
        OAuthToken oauthObj = (OAuthToken)vo;
        User user =  getUserAPI().getUserFromZUID(oauthObj.getUserZID());
        if ((user != null) && user.isActive()) {
        	return oauthObj;
        } else {
        	 throw new IAMException(IAMException.IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
        }
	}
	
	@Override
	public OAuthToken validateNotificationTok(String zuid, String encTok, String ipAddress, String userAgent)
			throws IAMException {
		// The key is built from the encrypted token alone. The user checked is the one whose ZID
		// is stored on the cached token.
		MemCacheKey key  = MemCacheConstants.getOAuthACSTokenKey(encTok);
        VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH_ACS, key);
        if (vo == null) {
            return null;
        }
        
        OAuthToken oauthObj = (OAuthToken)vo;
        User user =  getUserAPI().getUserFromZUID(oauthObj.getUserZID());
        if ((user != null) && user.isActive()) {
        	return oauthObj;
        } else {
        	 throw new IAMException(IAMException.IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
        }
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public String validateTokenForOrgInfo(String oauthToken, String serviceName) throws IAMException {
    	// The org id is read as a plain string under the older per-service org key.
    	MemCacheKey key = MemCacheConstants.getOauthTokenOrgIdForService(oauthToken, serviceName);
    	String orgId = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, key);
    	return orgId;
	}
    
	@SuppressWarnings("deprecation")
	@Override
	public OAuthOrgVO getTokenOrgInfoForService(String oauthToken, String serviceName, boolean isApiKey, String ipaddress, String userAgent) throws IAMException {
        // The newer key form holds an OAuthOrgVO instead of a bare org id.
        MemCacheKey key = MemCacheConstants.getOauthTokenOrgIdForServiceNew(oauthToken, serviceName);
        OAuthOrgVO orgVo = (OAuthOrgVO)MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, key);
        return orgVo;
	}
	
	/**
	 * An IP found in the token's IP set gives IP_ADDRESS. Failing that, an MDM token found in the
	 * token's authorized-device set gives AUTHORIZEDDEVICE. Anything else is a cache miss,
	 * including a null MDM token with an unknown IP. The zuid is not part of either key.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public String validateRequestForAccess(String oauthToken, String zuid, String mdmToken, String ipAddress) throws IAMException{
		MemCacheKey ipKey = MemCacheConstants.getOAuthTokenIPListKey(oauthToken);
		
		if (!MemCacheUtil.isInSet(MemCacheConstants.OAUTH, ipKey, ipAddress)) {
        	if(mdmToken != null){
        		MemCacheKey deviceKey = MemCacheConstants.getOAuthTokenAuthorizedDeviceKey(oauthToken);
        		if(MemCacheUtil.isInSet(MemCacheConstants.OAUTH, deviceKey, mdmToken)) {
        			return AccountsConstants.DeviceVerificationMode.AUTHORIZEDDEVICE.name();
        		}
        	}
        	
        	throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
		}
        return AccountsConstants.DeviceVerificationMode.IP_ADDRESS.name();
	}
	
	/**
	 * To get the JWT public key from cache. 
	 * @param issuer - the issuer
	 * @param kid - kid
	 * @return - the JWPublicKey
	 * @throws IAMException
	 */
	@SuppressWarnings("deprecation")
	@Override
    public JWPublicKey getPublicKey(String issuer, String kid) throws IAMException {
        
		// Only keys whose issuer equals the IAM server URL are kept in the local map. The map is
		// created once under a class lock, with double-checked initialization. A locally held key
		// is returned while unexpired; an expired one is removed, and lookup falls through to the
		// cache.
		if(issuer.equals(IAMProxy.getIAMServerURL())) {
            if(jwtPublicKeyMap == null){
                synchronized (OAuthAPIAgentCacheImpl.class) {
                    if(jwtPublicKeyMap == null){
                        jwtPublicKeyMap = new HashMap<String,JWPublicKey>();
                    }
                }	
            }
            if(jwtPublicKeyMap.containsKey(kid)){
                JWPublicKey publicKey = jwtPublicKeyMap.get(kid);
                if(publicKey.getExpiryTime() > System.currentTimeMillis()) {
                    return publicKey;
                }
                jwtPublicKeyMap.remove(kid);
             }
        }
		
		// The issuer's set lists the kids known for it. If the kid is present, the cached key is
		// returned while unexpired and is kept locally for the IAM server issuer. A "null" member
		// marks an issuer with no keys, which returns null. Every other case, including an expired
		// cached key, is a cache miss.
		MemCacheKey iss = MemCacheConstants.getJWKIssuerKey(issuer);
		if (MemCacheUtil.isInSet(MemCacheConstants.OAUTH, iss, kid)) {
			MemCacheKey kidKey  = MemCacheConstants.getJWKPublicKeyCacheKey(kid);
			JWPublicKey pubKey = (JWPublicKey) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, kidKey);
			
			if (pubKey.getExpiryTime() > System.currentTimeMillis()) {
			    JWPublicKey publicKey = (JWPublicKey) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, kidKey);
			    if(issuer.equals(IAMProxy.getIAMServerURL())) {
			        jwtPublicKeyMap.put(kid, publicKey);
			    }
			    return publicKey;
			}
		} else if (MemCacheUtil.isInSet(MemCacheConstants.OAUTH, iss, "null")) {
			return null;
		}
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
		
	}
	@Override
	public OAuthToken validateOAuthToken(String oauthToken) throws IAMException {
		// A missing token is replaced by an OAuthToken built from "INVALID_OAUTHTOKEN" instead of
		// null. That object is still subject to the same expiry rule, where -1 means no expiry.
		MemCacheKey key = MemCacheConstants.getOAuthTokenKey(oauthToken);
		OAuthToken oauthObj = (OAuthToken) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, key);
		if (oauthObj == null) {
			oauthObj = new OAuthToken("INVALID_OAUTHTOKEN");
		}
		if(oauthObj.getExpiryTime() != -1 && oauthObj.getExpiryTime() < System.currentTimeMillis())
		{
			throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		return oauthObj;
	}
	@Override
	public OAuthTokenForService validateOAuthTokenForServiceV1(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, AccountsConstants.DeviceVerificationMode verificationMode, String deviceId,
			boolean needScopeVO, boolean isProtoNeeded) throws IAMException {
		// This uses the same key as the nine-argument overload; the verification mode, device id
		// and flags do not affect the lookup.
		MemCacheKey serviceScopeKey = MemCacheConstants.getOAuthTokenScopesKey(oauthToken, serviceName);
		OAuthTokenForService otfs = (OAuthTokenForService) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, serviceScopeKey);
    	return otfs;
	}
	/**
	 * The arguments come as NormalOAuthTokenManager passes them: the token, client ZID, service
	 * name, remote IP, User-Agent, verification mode and MDM device id.
	 */
	@Override
	public OAuthTokenForService validateOAuthTokenForService(String ticket, String clientZid, String serviceName, String fromIP, String userAgent, AccountsConstants.DeviceVerificationMode vMode, String deviceId) throws IAMException {
		// Both trailing flags, needScopeVO and isProtoNeeded, are passed as false.
		return validateOAuthTokenForServiceV1(ticket, clientZid, serviceName, fromIP, userAgent, vMode, deviceId, false, false);
	}

	@Override
	public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String fromIP, String userAgent, AccountsConstants.DeviceVerificationMode vMode, String deviceId) throws IAMException {
		// Both trailing flags are passed as false, matching the OAuth token form above.
		return validateAPIKeyForServiceV1(apiKey, clientZid, serviceName, fromIP, userAgent, vMode, deviceId, false, false);
	}

	/**
	 * The deprecated forms (scopes with component names) are not cached: the server answers them.
	 */
	@Override
	public OAuthToken validate(String ticket, String remoteIp, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, String serviceName, String userAgent) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public OAuthToken validateApiToken(String apiKey, String remoteIp, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, String serviceName) throws IAMException {
		// Like the deprecated validate above, this always answers with a cache miss.
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public OAuthTokenForService validateOAuthTokenForService(String ticket, String clientZid, String ticketServiceName, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, String serviceName) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public OAuthToken validateOAuthTokenForCustomService(String ticket, String serviceName, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, String fromIP, String userAgent, String serviceZid) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public OAuthToken validateAPIKey(String apiKey) throws IAMException {
		// Returns the cached API key token as is, with no account, IP, expiry or scope check.
		MemCacheKey key = MemCacheConstants.getApiTokenKey(apiKey);
		VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, key);
        return (OAuthToken) vo;
	}
	@Override
	public OAuthTokenForService validateAPIKeyForServiceV1(String apiKey, String clientZid, String serviceName,
			String ipAddress, String userAgent, AccountsConstants.DeviceVerificationMode vMode, String deviceId, boolean needScopeVO,
			boolean needProto) throws IAMException {
		// This uses the same API key scope key as validateApiTokenForService; the other arguments
		// do not affect the lookup.
		MemCacheKey serviceScopeKey = MemCacheConstants.getApiTokenScopesKey(apiKey, serviceName);
    	OAuthTokenForService otfs = (OAuthTokenForService) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, serviceScopeKey);
    	return otfs;
	}
	/**
	 * To validate JTI Id
	 *
	 * @param clientZid  - the client Zid value
	 * @param jtiId  - the JTI id
	 * @return - true if id value exists else false
	 * @throws IAMException 
	 */	
	@Override
	public boolean isJTIIDValid(String clientZid, String jtiId) throws IAMException {
		
		// Both ids must pass IAMUtil.isValid, or false is returned without a cache read. A cached
		// value of "1" means valid, and any other integer means not valid; for example, "0" gives
		// false.
		if(IAMUtil.isValid(clientZid, jtiId)) {
			MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(jtiId);
			String isValid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, jtiValidKey);
			return (Integer.parseInt(isValid) == 1 ? true : false);
		}
		return false;
	}
	@Override
	public void auditServerLessValidates(String serviceName, String clientZid, int clientType, String zuid, String jti_id,
			AccountsConstants.OAuthAgentAuditType auditType, String ipaddress, String userAgent, int zidType,
			AccountsConstants.DeviceVerificationMode vMode, String deviceId) throws IAMException {
		// Nothing is written here. The call succeeds only if the service name is already in the
		// audit set for this JTI; otherwise it reports a cache miss. Only the JTI and service name
		// are used.
		MemCacheKey iss = MemCacheConstants.getJWTIDAuditKey(jti_id);
		if (MemCacheUtil.isInSet(MemCacheConstants.OAUTH, iss, serviceName)) {
			return;
		}
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}
	@Override
	public List<OAuthScopeProto.OAuthScopePro> getInternalClientScopesProto(String clientZid, String serviceName) throws IAMException {
		// Null is returned when either id fails IAMUtil.isValid or no valid scopes Arg is cached.
		// Otherwise the Arg is converted to scope protos.
		if(IAMUtil.isValid(clientZid,serviceName)) {
			MemCacheKey key = MemCacheConstants.getInternalOAuthClientScopesKey(clientZid, serviceName);
			Arg scopes = MemCacheUtil.getArgForAgentCache(MemCacheConstants.OAUTH, key);
			if(IAMUtil.isValid(scopes)) {
				return MemCacheUtil.convertToMessageList(scopes);
			}
		}
		return null;
	}
	

}
