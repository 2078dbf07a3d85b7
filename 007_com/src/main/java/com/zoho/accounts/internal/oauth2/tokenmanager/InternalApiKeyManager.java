/*
 * Validates API-key tokens through the IAM OAuth API's validateAPIKey call, scoped to the client
 * portal ZAID, and wraps the result in an OAuthSuperToken. Cache entries for these tokens are
 * keyed by the ticket plus "_api_int". The static clearCache rebuilds that same key, so eviction
 * matches what getCachableToken produced.
 */
package com.zoho.accounts.internal.oauth2.tokenmanager;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.VO;
import com.zoho.iam2.rest.OAuthSuperToken;

import java.util.logging.Logger;

public class InternalApiKeyManager extends InternalDefaultOAuthTokenManager
{
    private static final Logger LOGGER = Logger.getLogger(InternalApiKeyManager.class.getName());

    public static final String API_SUFIX = "_api_int";
    
    public InternalApiKeyManager(String token) {
    	super(token);
    }
    
    @Override
    public OAuthSuperToken getTicketObj() throws IAMException {
    	return super.getTicketObj();     
    }
    
    @Override
    public OAuthSuperToken loadTicketObj() throws IAMException
    {
    	OAuthToken oauth = IAMProxy._getIAMInstance().getOAuthAPI(this.clientPortalZaid).validateAPIKey(this.ticket);
        return new OAuthSuperToken(oauth); 
    }
    
    private String cachableToken = null;
    
    @Override
    protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException
    {
        return null;
    }
    
    @Override
	public String getCachableToken() {
        // Computed on first call and reused afterwards. For example, ticket "k1" gives
        // "k1_api_int", and the "_api" inside it is what clearAllTokenCache looks for to choose
        // the APIKEY category.
        if(this.cachableToken == null) {
            this.cachableToken = new StringBuilder(this.ticket).append(getCacheableExtension()).toString();
        }
		return this.cachableToken;
	}
    
    @Override
    public IAMUtil.TokenType getTokenType() {
    	return IAMUtil.TokenType.ZAPIKEY;
    }
    
    @Override
    public String getCacheableExtension() {
    	return API_SUFIX;
    }
    
    /**
     * Must produce exactly the same key as getCachableToken, because clearCache evicts by this
     * string.
     */
    public static String getCachableTicketForClearCache(String token) {
    	return new StringBuilder(token).append(API_SUFIX).toString();
    }
    
    public static void clearCache(String ticket)
    {
        String cachedToken = getCachableTicketForClearCache(ticket);
        InternalDefaultOAuthTokenManager.clearCache(cachedToken);
    }
    
}
