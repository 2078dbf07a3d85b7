package com.zoho.accounts.internal.oauth2.tokenmanager;

import com.adventnet.iam.DefaultOAuthTokenManager;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTOAuthTokenManager;
import com.adventnet.iam.VO;
import com.zoho.accounts.OAuthJWTDecoder;
import com.zoho.iam2.rest.OAuthSuperToken;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends {@link InternalNormalOAuthTokenManager } and performs validation of JWT OAuth token
 * by delegating to a {@link JWTOAuthTokenManager}. </br>
 * If cache is required, then this class make use of following properties</br>
 * <li>{@link #getCachableToken()}</li>
 * <li>{@link #isCacheExpired(long)} </li>
 *
 * @see InternalNormalOAuthTokenManager
 */
public class InternalJWTOAuthTokenManager extends InternalNormalOAuthTokenManager
{
	private static final Logger LOGGER = Logger.getLogger(InternalJWTOAuthTokenManager.class.getName());
	/**
	 * Gives "_jwt_int", so JWT keys never collide with plain OAuth keys ending in "_int".
	 */
	private static final String CACHEABLE_EXTENSION = "_jwt"+InternalDefaultOAuthTokenManager.INTERNAL_CACHEABLE_EXTENSION;
    
    JWTOAuthTokenManager jwtTknManager;

    public InternalJWTOAuthTokenManager(String token) {
    	super(token);
    	// The delegate gets the same raw token, including its prefix, and does the actual decoding
    	// and validation.
    	this.jwtTknManager = new JWTOAuthTokenManager(token);
    }
    
    private String cacheableToken = null;
    
    @Override
    public OAuthSuperToken getTicketObj() throws IAMException
    {
    	// Validation runs first, so an invalid JWT throws before any ticket object is fetched.
    	validateJWT();
    	OAuthSuperToken oauth = super.getTicketObj();
    	if(oauth != null) {
    		// The returned object carries this raw ticket as its OAuth token.
    		oauth.setOAuthToken(this.ticket);
    	}
        return  oauth;
    }
    
    protected void validateJWT() throws IAMException {
    	jwtTknManager.validateJWT();
    }
    
    @Override
    public OAuthSuperToken loadTicketObj() throws IAMException
    {
    	return new OAuthSuperToken(jwtTknManager.loadTicketObj());
    }
    
    @Override
    protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException
    {
        return null;
    }
    
    /**
     * Applications can use this method to return a String for caching current user related details 
     * <p>
     * <b> Note: </b>This value will be used as cache key. Hence choose this key wisely.   
     * </p>
     * @return String based on the JWT id, or the authorized party and zid, followed by the cacheable extension
     */
    public String getCachableToken() {
        // The key is built once. It uses the JWT id if present, else authorized party + "_" + zid,
        // then the extension. The JWT id "j1" gives "j1_jwt_int". If decoding fails, the raw
        // ticket plus the extension is used.
        if(this.cacheableToken == null) {
        	String cacheableToken = this.ticket;
        	if(getDecodedJWT() != null) {
        		cacheableToken = getJTIID() != null ? getJTIID() : getDecodedJWT().getPayload().getAuthorizedParty()+"_"+getDecodedJWT().getZid();
        	}
        	else {
        		try
        		{
        			// Drops the 4-character "jwt_" prefix before decoding.
        			String oauthJwt = this.ticket.substring("jwt_".length());
        			OAuthJWTDecoder jwt = new OAuthJWTDecoder(oauthJwt);
        			cacheableToken = IAMUtil.isValid(jwt.getPayload().getJWTID())?jwt.getPayload().getJWTID():jwt.getPayload().getAuthorizedParty()+"_"+jwt.getZid();
        		}
        		catch(Exception e) {
        			LOGGER.log(Level.SEVERE,"Exception while creating cacheableToken ",e);
        		}
        	}
          this.cacheableToken = cacheableToken+this.getCacheableExtension();
           
        }
        return this.cacheableToken;
    }

    public boolean isCacheExpired(long startTime) {
        return jwtTknManager.isCacheExpired(startTime);
    }
    
    public String getJTIID() {
    	return jwtTknManager.getJTIID();
    }
    
    @Override
    public String getCacheableExtension() {
    	return CACHEABLE_EXTENSION;
    }
    
    @Override
    public String getAuditableTicket() {
        return jwtTknManager.getAuditableTicket();
    }
    
    public OAuthJWTDecoder getDecodedJWT() {
        return jwtTknManager.getDecodedJWT();
    }
    
    public void setDecodedJWT(OAuthJWTDecoder decodedJWT) {
    	jwtTknManager.setDecodedJWT(decodedJWT);
    }
    
    /**
     * Callers must pass the JWT id or the party_zid form, not the raw ticket, to match the key
     * getCachableToken stored.
     */
    public static String getCachableTicketForClearCache(String token) {
    	return new StringBuilder(token).append(CACHEABLE_EXTENSION).toString();
    }
    
    public static void clearCache(String ticket)
    {
        String cachedToken = getCachableTicketForClearCache(ticket);
        DefaultOAuthTokenManager.clearCache(cachedToken);
    }
    
    /**
     * Prefix removed from the ticket before decoding. Subclasses override it.
     */
    protected String getTokenPrefix() {
    	return "jwt_";
    }
    
}
