/*
 * Gives services default OAuth hooks that subclasses override as needed. getAvailableOrgs and
 * isSessionValid throw IAMException until overridden, handleCustomOAuthScope passes the scopes
 * through, handleTokenStatus does nothing, and the context and claims methods return null.
 */
package com.adventnet.iam;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OAuthServiceHandler {
        
    public JSONArray getAvailableOrgs(String serviceName, String zuid, JSONArray orgsPossible) throws IAMException {
        // A subclass must override this before it is called, because the default always throws.
        throw new IAMException("need to implement"); // No I18n 
    }
    
    public void handleTokenStatus(String handShakeId, boolean isActivated, String orgId) throws IAMException {
    }
    
    public String[] handleCustomOAuthScope(String[] scopesList) throws IAMException {
        // Returns the same array, so a handler that does not override this keeps the requested
        // scopes.
        return scopesList;
    }

    public JSONObject getApplicationBasedContext(String zuid, String clientId, String launchParameter) throws IAMException {
        return null;
    }
	
	public JSONObject getExtraClaimsForAccessToken(String clientId, String zuid, String zid, String appId, String extraUserInput, JSONArray claims) {
		return null;
	}
	
	public JSONObject getExtraClaimsForIDToken(String zuid, String zid, String appId, String extraUserInput, JSONArray claims, String clientId) {
		return null;
	}
        
        public boolean isSessionValid (String deviceId, String zuid, String sessionId) throws IAMException {
            throw new IAMException("Need to implement");
        }
}
