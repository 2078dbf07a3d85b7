/*
 * Checks parent-child API keys by reusing ParentChildOAuthTokenManager and overriding only how the
 * result is audited, cached and cleared. The cache key is the token manager's own cache key when a
 * manager is present, otherwise the raw ticket, with the suffix _pc_atm appended. Once a ticket is
 * validated, auditRelatedInfo records a child_parent_api_key_validate event. The static clearCache
 * walks the primitive, API-key-based token markers and asks each marker's class for its key by
 * reflection. It then adds this class's suffix, passes the result to clearCache(String) and
 * removes it from ALLOWED_SCOPES_FOR_TOKEN.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Allows to check API Key Validity
 *
 *
 */
public class ParentChildApiKeyManager extends ParentChildOAuthTokenManager{
    
    private static final Logger LOGGER = Logger.getLogger(ParentChildApiKeyManager.class.getName());
    
    private static final String CACHEBALE_EXTENSION = "_pc_atm"; //No I18N
    public static final String PARENT_API_TOKEN_HEADER = "X-PARENT-API-SCOPE"; //No I18N
    /**
     * Memo for getCachableToken; null until the first call.
     */
    private String cachableToken;
    
    /**
     * Constructor
     *
     * @param token    API Token
     */
    public ParentChildApiKeyManager(final String token) {
        super(token);
    }

    /**
     * Constructor
     *
     * @param token    API Token
     */
    public ParentChildApiKeyManager(final String token, final String customScopeData) {
        // Passes true as the parent constructor's third argument, which the single-argument
        // constructor does not supply.
        super(token, customScopeData, true);
    }
    
    @Override
    public void auditRelatedInfo(VO ticketObj) {
        // The cast requires the ticket to be an OAuthToken; any other VO throws ClassCastException
        // here.
        OAuthToken oauth = (OAuthToken) ticketObj;
        // Unvalidated tickets are not audited, and an IAMException from the audit call is logged
        // at INFO and not rethrown to the caller.
        if (isTicketValidated()) {
            //Audit!
            final AccountsConstants.OAuthAgentAuditType oauthAuditType = AccountsConstants.OAuthAgentAuditType.child_parent_api_key_validate;            
            try {
                IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).auditServerLessValidates(serviceName, oauth.getClientZID(), oauth.getClientType(), oauth.getUserZID(), tknManager.getAuditableTicket(), oauthAuditType, getRemoteIp(), getHeader("User-Agent"), oauth.getZIDType().getZidTypeAsInt(),vMode,null);
            } catch (IAMException ex) {
                LOGGER.log(Level.INFO, "Exception while auditing cusotm oauth token ", ex);
            }
        }
    }
    
    @Override
    public String getCachableToken(){
        // Computed once and then reused; for example, ticket abc with no token manager yields
        // abc_pc_atm.
        if(cachableToken == null){
            if(tknManager != null){
                cachableToken = new StringBuilder(tknManager.getCachableToken()).append(getCacheableExtension()).toString();
            }else{
                cachableToken = new StringBuilder(ticket).append(getCacheableExtension()).toString();
            }
        }
        return cachableToken;
    }
    
    @Override
    public String getCacheableExtension(){
        return CACHEBALE_EXTENSION;
    }
    
    /**
     * 
     * @param token
     * @return Cachable ticket string
     */
    public static String getCachableTicketForClearCache(String token, boolean isInvokerIAM2Used){
        // Appends the same suffix that getCachableToken uses; for example, token abc becomes
        // abc_pc_atm.
        return new StringBuilder(token).append(CACHEBALE_EXTENSION).toString();
    }
    
    /**
     * Clear caches
     * 
     * @param ticket 
     */
    public static void clearCache(String ticket, boolean isInvokerIAM2Used) {
        // Does nothing when ALLOWED_SCOPES_FOR_TOKEN is null. Each marker class must declare a
        // static getCachableTicketForClearCache(String, boolean), since invoke is given a null
        // target. If that method turns abc into abc_x, the key cleared is abc_x_pc_atm.
        if(ALLOWED_SCOPES_FOR_TOKEN != null){
            for(AbstractTokenManager.TokenValidationMarker marker: AbstractTokenManager.TokenValidationMarker.values()){
                if(marker.isPrimitive() && marker.isAPIKeyBased()){
                    try{
                        Class smClass = Class.forName(marker.getClassPath());
                        Method m = smClass.getDeclaredMethod("getCachableTicketForClearCache", String.class, boolean.class);
                        String cachedToken = (String)m.invoke(null, ticket, false);
                        String reaCachedToken = getCachableTicketForClearCache(cachedToken, false);
                        clearCache(reaCachedToken);
                        ALLOWED_SCOPES_FOR_TOKEN.remove(reaCachedToken);
                    }catch(Exception ex){
                        LOGGER.log(Level.SEVERE, "Exception while clearing static cache", ex);
                    }   
                }
            }
        }
    }
}
