/*
 * Validates scheduler JWTs, whose tickets carry the "sch_" prefix, and builds the token straight
 * from the decoded claims instead of a remote validation call. validateJWT decodes once per
 * instance, checks the token for the service and copies the client IP, user agent and user ticket
 * into request attributes. loadTicketObj then checks that the user exists, is open and active, and
 * belongs to the portal. getTicketObj attaches the client's allowed API scopes from a static cache
 * keyed by client ZID. That cache is filled lazily and evicted by the clearAllowedAPIScopes Redis
 * handler.
 */
package com.zoho.accounts.internal.oauth2.tokenmanager;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.OAuthScopeVO;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.internal.SchedulerJWTDecoder;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.RedisMessageProto;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends {@link InternalJWTOAuthTokenManager } and performs validation of Scheduler jwt. </br>
 * The allowed API scopes of the client are cached per client ZID.
 *
 * @see InternalJWTOAuthTokenManager
 */
public class InternalSchedulerTokenManager extends InternalJWTOAuthTokenManager {
    static final Logger LOGGER = Logger.getLogger(InternalSchedulerTokenManager.class.getName());
	private static final String CACHEABLE_EXTENSION = "_sch";
    /**
     * Shared by every instance and keyed by client ZID rather than by token, so all tokens of one
     * client reuse a single scope lookup.
     */
    private static LRUCacheMap<String , List<OAuthScopeVO>> client_scopes = new LRUCacheMap<>(5000, 500,10*60*1000, TimeUnit.MILLISECONDS);    //client ZID -> allowed scopes
	public InternalSchedulerTokenManager(String token) {
		super(token);
	}
	
	@Override
    public OAuthSuperToken getTicketObj() throws IAMException
    {
    	// The JWT parent validates the JWT and sets the original ticket on the token before the
    	// scopes are added.
    	OAuthSuperToken oauth = super.getTicketObj();
    	
    	if(oauth != null) {
    		List<OAuthScopeVO> allowedAPIScopes = getIAMAPIAllowedScopes(oauth);
    		// When no scopes are found, the token's existing scope list is left untouched.
    		if(allowedAPIScopes != null) {
    			oauth.setScopeVO(allowedAPIScopes);    			
    		}
    	}
        return  oauth;
    }
	
	@Override
	public OAuthSuperToken loadTicketObj() throws IAMException 
	{
		validateJWT();
		
		// Stays null when validateJWTForService returned false, so the method returns null without
		// throwing.
		if(getDecodedJWT() != null) {
			SchedulerJWTDecoder schedulerJWT = (SchedulerJWTDecoder) getDecodedJWT();
			
			OAuthSuperToken oauthToken = 
					new OAuthSuperToken(
							schedulerJWT.getZidType(), 
							schedulerJWT.getZid(), 
							schedulerJWT.getClientZID(), 
							null, 
							null, 
							schedulerJWT.getUserTicket(), 
							TimeUnit.SECONDS.toMillis(schedulerJWT.getPayload().getExpiresAt()), 
							schedulerJWT.getClientType(), 
							null, 
							-1L);

			oauthToken.setOrgType(schedulerJWT.getOrgType());
			
			User user;
			// A missing or closed user is rejected with INVALID_TICKET before the active check, so
			// a closed account never reports ACCOUNT_NOT_ACTIVE.
			if( (user = getUser(oauthToken.getUserZID(), clientPortalZaid)) == null || user.isClosed()) {	//USER not exists or user closed then exception
				throw new IAMSecurityException("INVALID_TICKET");
			}
			if(!user.isActive()) {
				throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
			}
			
			// The portal check applies only when a portal ZAID is set, and the comparison ignores
			// case.
			if(IAMUtil.isValid(clientPortalZaid) && !user.getZaid().equalsIgnoreCase(clientPortalZaid)) {
				throw new IAMException(IAMException.IAMErrorCode.JR105);
			}
			oauthToken.setUser(user);
			oauthToken.setValidatedTime(System.currentTimeMillis());
			return oauthToken;
		}
		return null;
	}
	
	
	@Override
	protected void validateJWT() throws IAMException {
		// The decoded JWT is stored once, so repeat calls from getTicketObj and loadTicketObj skip
		// decoding.
		if(getDecodedJWT() != null) {
			return;
		}
		
		// An empty or invalid ticket returns without decoding or error, leaving the decoded JWT
		// null.
		if(IAMUtil.isValid(ticket)) {
			boolean isJWT = ticket.startsWith(getTokenPrefix());
			SchedulerJWTDecoder decodedJWT;
			try{
				if(isJWT) {
					decodedJWT = new SchedulerJWTDecoder(ticket.substring(getTokenPrefix().length()));
					if(decodedJWT.validateJWTForService(serviceName)) {
						if(getRequest() != null) {
							getRequest().setAttribute("X_USER_IP",decodedJWT.getIpAddress());  
							getRequest().setAttribute("X_USER_UA",decodedJWT.getUserAgent()+"/Scheduler");
							getRequest().setAttribute("X_USER_UT",decodedJWT.getUserTicket());
						}
						
						setDecodedJWT(decodedJWT);
					}
				}
				else {
					// This error is caught below and rethrown unchanged, because its code is
					// checked only for the text "JWT".
					throw new IAMException(IAMException.IAMErrorCode.SCT001);
				}
			}
			catch(IAMException e) {
				LOGGER.log(Level.INFO, "jwt token validation failed, IAMException {0}",new Object[]{e});
				// Error codes containing "JWT" are turned into INVALID_OAUTHTOKEN together with
				// the request URI, remote IP and Referer; all other codes propagate as they are.
				if(e.getErrorCode().contains("JWT")) {
					throw new IAMSecurityException("INVALID_OAUTHTOKEN",getRequestURI(),getRemoteIp(),getHeader("Referer"));
				}
				else {
					throw e;
				}
			}
		}
	}
    
    
    @Override
    protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException
    {
    	OAuthToken oauth = (OAuthToken)ticketObj; 
    	if(oauth != null) 
    	{
    		OAuthTokenForService tokenForService = new OAuthTokenForService();
    		tokenForService.setScopeVO(getIAMAPIAllowedScopes(oauth));
    		return tokenForService;
    	}
    	return null;
    }
    
    
    /**
     * On a cache miss, the scopes for the client ZID and scopeServiceName are fetched and stored
     * as returned, and later calls for that client read the cached value.
     */
    private List<OAuthScopeVO> getIAMAPIAllowedScopes(OAuthToken oauth) throws IAMException {
    	if(oauth != null) 
    	{
    		if(client_scopes.containsKey(oauth.getClientZID())) {
    			return client_scopes.get(oauth.getClientZID());
    		}
    		else {
    			 List<OAuthScopeVO> scopes = IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).getInternalClientScopes(oauth.getClientZID(), scopeServiceName);
    			 client_scopes.put(oauth.getClientZID(), scopes);
    			 return scopes;
    		}
    	}
    	return null;
    }

    
    /**
     * Reached by reflection for the scheduler marker but removes nothing; scope entries are
     * evicted only through clearAllowedAPIScopes.
     */
    public static void clearCache(String ticket) {
    }

    @Override
    public String getCacheableExtension() {
    	return CACHEABLE_EXTENSION;
    }
    
    @RedisMessageHandle
    public static void clearAllowedAPIScopes(RedisMessageProto.IAMNotification msg) {
    	// The message carries a client ZID; invalid values are ignored.
    	String clientZID = msg.getMessage();
    	if(Util.isValid(clientZID)) {
    		client_scopes.remove(clientZID);
    	}
    }

    @Override
    protected String getTokenPrefix() {
    	return "sch_";
    }
    
    @Override
    protected OAuthToken getClone(OAuthToken oauthToken) {
    	OAuthToken cloneOAuthToken = super.getClone(oauthToken);
    	if(cloneOAuthToken != null) {
    		// When the clone has a non-empty list of scope names, its scope objects are cleared;
    		// otherwise the clone keeps them.
    		if(IAMUtil.isValidCollection(cloneOAuthToken.getScopeNames())) {
    			cloneOAuthToken.setScopeVO(null);
    		}
    	}
    	return cloneOAuthToken;
    }
}
