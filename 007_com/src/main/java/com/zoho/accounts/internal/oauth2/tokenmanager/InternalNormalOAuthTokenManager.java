/*
 * Validates ordinary OAuth tokens through the IAM OAuth API's validateOAuthToken call for the
 * client portal ZAID and wraps the result as an OAuthSuperToken. It adds no service-specific info.
 * Its cache key is the inherited ticket plus "_int".
 */
package com.zoho.accounts.internal.oauth2.tokenmanager;

import com.adventnet.iam.DefaultOAuthTokenManager;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.VO;
import com.zoho.iam2.rest.OAuthSuperToken;

import java.util.logging.Logger;

/**
 * This class extends {@link InternalDefaultOAuthTokenManager } and performs validation of OAuth token.
 */
public class InternalNormalOAuthTokenManager extends InternalDefaultOAuthTokenManager
{
    
    private static final Logger LOGGER = Logger.getLogger(InternalNormalOAuthTokenManager.class.getName());
    
    public InternalNormalOAuthTokenManager(String ticket) {
    	super(ticket);
    }
    
    @Override
    public OAuthSuperToken loadTicketObj() throws IAMException
    {
    	OAuthToken oauth = IAMProxy._getIAMInstance().getOAuthAPI(this.clientPortalZaid).validateOAuthToken(ticket);
        return new OAuthSuperToken(oauth); 
    }
    
    @Override
    protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException
    {
        return null;
    }
    
    /**
     * Mirrors the inherited getCachableToken key. For example, "t1" gives "t1_int", which
     * clearCache then evicts through DefaultOAuthTokenManager.clearCache.
     */
    public static String getCachableTicketForClearCache(String token) {
    	return new StringBuilder(token).append(INTERNAL_CACHEABLE_EXTENSION).toString();
    }
    
    public static void clearCache(String ticket)
    {
        String cachedToken = getCachableTicketForClearCache(ticket);
        DefaultOAuthTokenManager.clearCache(cachedToken);
    }
    
}
