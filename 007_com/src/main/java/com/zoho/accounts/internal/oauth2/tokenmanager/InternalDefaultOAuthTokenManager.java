/*
 * Base for the internal token managers, layered on DefaultOAuthTokenManager. init passes
 * orgServiceName up to the parent and also keeps scopeServiceName for subclasses that need scopes.
 * getTicketObj and fetchTicket narrow the parent's OAuthToken to OAuthSuperToken, wrapping it when
 * it is another type. Subclasses supply loadTicketObj and loadServiceBasedInfo; the defaults here
 * throw Z101. The two enums map token kinds to manager classes, and a Redis notification handler
 * calls each mapped class's static clearCache by reflection to evict cached entries.
 */
package com.zoho.accounts.internal.oauth2.tokenmanager;

import com.adventnet.iam.DefaultOAuthTokenManager;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthAuditSuccess;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.RedisMessageProto;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class has methods to be overriden in case of a change in </br>
 * {@link #fetchTicket()}</br>
 * or </br>
 * {@link #getTicketObj()}</br>
 */
public class InternalDefaultOAuthTokenManager extends DefaultOAuthTokenManager
{
    
    private static final Logger LOGGER = Logger.getLogger(InternalDefaultOAuthTokenManager.class.getName());
    
    public static final String INTERNAL_CACHEABLE_EXTENSION = "_int";

    protected String scopeServiceName;
    protected String orgServiceName;
    
    /**
     * orgServiceName is the value handed to the parent's init. scopeServiceName is stored only
     * here and is what the scheduler manager uses for its client-scope lookup.
     */
    public void init(String scopeServiceName,String orgServiceName, String clientPortalZaid, HttpServletRequest request) {
        super.init(orgServiceName, clientPortalZaid, request);
        this.scopeServiceName = scopeServiceName;
        this.orgServiceName = orgServiceName;
    }
    
    public InternalDefaultOAuthTokenManager(String token) {
    	super(token);
    }
    
    /**
     * Rebuilt on every call, with no memoizing at this level. Ticket "t1" gives "t1_int";
     * subclasses change the suffix through getCacheableExtension.
     */
    public String getCachableToken() {
    	return new StringBuilder(this.ticket).append(getCacheableExtension()).toString();
    }

    public void auditRelatedInfo(VO oauthObj)
    {
    }
    
    
    @Override
    public OAuthSuperToken fetchTicket() throws IAMException {
        // When the parent returns a plain OAuthToken, the wrapper is also stored through
        // AccountsUtil.setCurrentOAuthToken, so later reads of the current token see the wrapped
        // object.
        OAuthToken oauth = super.fetchTicket();
        if(oauth instanceof OAuthSuperToken) {
            return (OAuthSuperToken) oauth;
        }
        LOGGER.log(Level.SEVERE,"Should not come here");
        OAuthSuperToken suToken = new OAuthSuperToken(oauth);
        AccountsUtil.setCurrentOAuthToken(suToken);
        return suToken;
    }
    
    public void isRequestAllowed(VO ticketObj) throws IAMException
    {
    }
    
    public String getAuditableTicket() {
        return super.getAuditableTicket();
    }
    

    public String getCacheableExtension() {
        return INTERNAL_CACHEABLE_EXTENSION;
    }
    
    /**
     * A null from the parent is passed through as null; any non-OAuthSuperToken result is wrapped
     * in a new object rather than rejected.
     */
    public OAuthSuperToken getTicketObj() throws IAMException {
    	OAuthToken oauthToken = super.getTicketObj();
    	if(oauthToken == null) {
    		return null;
    	}
    	if(oauthToken instanceof OAuthSuperToken) {
    		return (OAuthSuperToken) oauthToken;
    	}
    	LOGGER.log(Level.SEVERE,"Instance must be OAuthSuperToken");		//should not come here as we are loading - OAuthSuperToken - overridden in sub-classes 
    	return  new OAuthSuperToken(oauthToken);
    }
    
    public IAMUtil.TokenType getTokenType() {
    	return super.getTokenType();
    }
    
    public void isAPIAllowed(VO ticketObj) throws IAMException
    {
    }
    
    /**
     * Groups markers for cache clearing: OAUTH covers the normal, JWT and scheduler managers,
     * while APIKEY covers only the API-key manager.
     */
    public enum TokenValidationMarkerCategory {
        
        OAUTH(TokenValidationMarker.INTERNAL_NORMAL,TokenValidationMarker.INTERNAL_JWT,TokenValidationMarker.INTERNAL_SCHEDULER_TOKEN),
        APIKEY(TokenValidationMarker.INTERNAL_APIKEY);
        
        final TokenValidationMarker[] tknValidationMarkers;
        
        TokenValidationMarkerCategory(TokenValidationMarker... tknValidationMarkers) {
            this.tknValidationMarkers = tknValidationMarkers;
        }
        
        public static TokenValidationMarkerCategory getCategory(boolean isApiKeyBased)
        {
            if(isApiKeyBased) {
                return APIKEY;
            }
            return OAUTH;
        }
        
        /**
         * For each marker, loads the class by name and invokes its static clearCache(String) with
         * a null receiver. getDeclaredMethod finds only methods declared in that class itself,
         * which every listed class does. A failure for one class is logged and the loop continues
         * with the next.
         */
        public static void clearLruCacheForCategory(final String token, final TokenValidationMarkerCategory tknValidationMarkerCategory) {
            for(TokenValidationMarker cl: tknValidationMarkerCategory.getTokenValidationMarkers()) {
                try {
                    Class<?> clazz = Class.forName(cl.getClassPath());
                    Method method = clazz.getDeclaredMethod("clearCache",String.class);
                    method.invoke(null, token);
                }
                catch(Exception e) {
                    LOGGER.log(Level.SEVERE,"Exception while clearing static cache",e);
                }
            }
        }
        
        public TokenValidationMarker[] getTokenValidationMarkers() {
            return tknValidationMarkers;
        }
        
    }

    public enum TokenValidationMarker {
        
        /**
         * Class paths must match the fully qualified class names exactly, or Class.forName fails
         * and that cache is not cleared.
         */
        INTERNAL_NORMAL("com.zoho.accounts.internal.oauth2.tokenmanager.InternalNormalOAuthTokenManager"),
        INTERNAL_JWT("com.zoho.accounts.internal.oauth2.tokenmanager.InternalJWTOAuthTokenManager"),
        INTERNAL_SCHEDULER_TOKEN("com.zoho.accounts.internal.oauth2.tokenmanager.InternalSchedulerTokenManager"),
        INTERNAL_APIKEY("com.zoho.accounts.internal.oauth2.tokenmanager.InternalApiKeyManager",true);
        
        private String classPath;
        /**
         * Stays false unless the two-argument constructor sets it; among the constants, only
         * INTERNAL_APIKEY passes true.
         */
        private boolean isAPIKeyBased = false;
        
        TokenValidationMarker(String classPath) {
            this.classPath = classPath;
        }
        
        TokenValidationMarker(String classPath,boolean isAPIKeyBased) {
            this(classPath);
            this.isAPIKeyBased = isAPIKeyBased;
        }
        
        public String getClassPath() {
            return classPath;
        }
        
        public boolean isAPIKeyBased() {
            return isAPIKeyBased;
        }
    }
    
    /**
     * Throws Z101 unless a subclass overrides it.
     */
    protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException
    {
    	throw new IAMException(IAMException.IAMErrorCode.Z101, "loadServiceBasedInfo not implemented in token manager");
    }
    
    /**
     * Throws Z101 unless a subclass overrides it.
     */
    public OAuthSuperToken loadTicketObj() throws IAMException
    {
    	throw new IAMException(IAMException.IAMErrorCode.Z101, "loadTicketObj not implemented in token manager");
    }
    
    /**
     * Redis handler whose message is a cached token key.
     */
    @RedisMessageHandle
    public static void clearAllTokenCache(RedisMessageProto.IAMNotification msg) {
        LOGGER.log(Level.FINE, "ITM cacheClearance on Redis Notification working");
        String token = msg.getMessage();
        // Locks on the interned string so that concurrent clearances of the same key run one at a
        // time.
        synchronized (token.intern())
        {
            try
            {
                // Example: "t1_api_int" becomes API-key based with token "t1", and
                // InternalApiKeyManager.clearCache("t1") evicts "t1_api_int". "t1_int" maps to
                // OAUTH, where the normal manager evicts "t1_int", the JWT manager evicts
                // "t1_jwt_int" and the scheduler manager does nothing.
                boolean isApiKeyBased =  token.contains("_api");
                token = token.split("_")[0];
                TokenValidationMarkerCategory.clearLruCacheForCategory(token, TokenValidationMarkerCategory.getCategory(isApiKeyBased));
            }
            catch (Exception e)
            {
                // Errors here are only logged at INFO; the notification is not retried.
                LOGGER.log(Level.INFO, "Exception while clearing token ", e);
            }
        }
        
    }
}
