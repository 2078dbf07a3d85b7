/*
 * Validates OAuth tokens for a service and, for tokens whose ZID type is service org or app
 * account, makes the user named in the X-User-Email or X-User-Zuid header the current user.
 * loadTicketObj checks the raw ticket, and loadServiceBasedInfo checks it again for the service
 * with client, IP, agent and device data. handleCustomHeaderAction looks up the header's user and
 * confirms membership through doesUserBelongToOrg. Confirmed header-to-ZUID mappings are cached
 * per token in one static LRU cache shared by all instances, which clearCache empties along with
 * the inherited cache.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NormalOAuthTokenManager extends DefaultOAuthTokenManager {

    private static final Logger LOGGER = Logger.getLogger(NormalOAuthTokenManager.class.getName());
    private static final String ZUID_MARKER = "_zuid";
    private static final String ORGOAUTHUSEREMAILHEADER = "X-User-Email";
    private static final String ORGOAUTHUSERZUIDHEADER = "X-User-Zuid";
    public static final String ORGTYPEHEADER = "X-Org-Type";

    /**
     * Maps a cachable token to a map of header identity (a lowercased email, or a ZUID plus the
     * marker) to ZUID; it stays null until the getter below first creates it.
     */
    static LRUCacheMap<String, Map<String,String>> EMAIL_ORGOAUTHTOKEN = null;
    private static LRUCacheMap<String, Map<String,String>> getUserForOrgOAuthTokenCacheMap () {
        synchronized (NormalOAuthTokenManager.class) {
            if (EMAIL_ORGOAUTHTOKEN == null) {
                EMAIL_ORGOAUTHTOKEN = new LRUCacheMap<>(1000, 100, 600000, TimeUnit.MILLISECONDS);
            }
            return EMAIL_ORGOAUTHTOKEN;
        }
    }

    public NormalOAuthTokenManager (String ticket) {
        super(ticket);
    }
    
    @Override
    public OAuthToken getTicketObj() throws IAMException {
        return super.getTicketObj(); 
    }
    
    @Override
    public OAuthToken loadTicketObj() throws IAMException {
        // Checks only the raw ticket against the OAuth API for this portal ZAID; the
        // service-specific checks happen in loadServiceBasedInfo.
        return IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).validateOAuthToken(ticket);
    }
    
    @Override
    protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException {
        OAuthToken oauth = (OAuthToken)ticketObj;
		String deviceId = null;
		if(oauth.getDeviceDetails()!=null) {
			deviceId = oauth.getDeviceDetails().getMdmToken();
		}
		// Sends the token's own client ZID, the service name, the caller's IP and User-Agent
		// header, the verification mode and the optional MDM device ID along with the ticket.
		OAuthTokenForService tokenForService = IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).validateOAuthTokenForService(ticket, oauth.getClientZID(), serviceName, getRemoteIp(), getHeader("User-Agent"), vMode, deviceId);
        return tokenForService;
    }

    @Override
    public void handleCustomHeaderAction (VO ticketObj) throws IAMException {
        OAuthToken oauthToken = (OAuthToken) ticketObj;
        // Only service org and app account tokens act for a user named in a header; every other
        // ZID type reaches the empty default and leaves the current user untouched.
        switch (oauthToken.getZIDType()){
            case SERVICEORG:
            case APPACCOUNT:
                String userEmail = getHeader(ORGOAUTHUSEREMAILHEADER);
                String userZuid = getHeader(ORGOAUTHUSERZUIDHEADER);
                if (!IAMUtil.isValid(userEmail) && !IAMUtil.isValid(userZuid)) {
                    return;
                }
                String cachedID = IAMUtil.isValid(userEmail) ? userEmail.toLowerCase() : (IAMUtil.isValid(userZuid) ? new StringBuilder(userZuid).append(ZUID_MARKER).toString() : null);
                Map<String,String> cachedIdVsZuid = getUserForOrgOAuthTokenCacheMap().get(getCachableToken());
                // A hit means membership was already confirmed for this token and identity, so the
                // user is loaded from the cached ZUID and the membership check is skipped.
                if (cachedIdVsZuid != null && cachedIdVsZuid.containsKey(cachedID)) {
                    IAMUtil.setCurrentUser(getUser(cachedIdVsZuid.get(cachedID), clientPortalZaid));
                    return;
                }
                User user;
                if (IAMUtil.isValid (userEmail)) {
                    user = IAMProxy._getIAMInstance().getUserAPI(clientPortalZaid).getUser(userEmail);
                } else {
                    user = getUser(userZuid, clientPortalZaid);
                }
                // If the user is not found or is not a member, no current user is set and the
                // method returns normally; only the org type check below can throw out of here.
                if (IAMUtil.isValid(user)) {
                    if (doesUserBelongToOrg(user.getZUID(), oauthToken.getZIDType(), serviceName, oauthToken, clientPortalZaid, getHeader(ORGTYPEHEADER))) {
                        IAMUtil.setCurrentUser(user);
                        // The cache is written only after membership is confirmed, so a failed
                        // check runs again on the next request.
                        saveUserToZid(user.getZuid(),user);
                        loadUserToCache(cachedID, getCachableToken(), user.getZuid());
                    }
                }
                break;

            default:
        }
    }

    /**
     * Returns true only when the ZUID is an active member of the token's app account or service
     * org; missing or inactive members and lookup errors are logged and end as false.
     */
    private boolean doesUserBelongToOrg (long zuid, OAuthToken.ZIDType zidType, String serviceName, OAuthToken oauthToken, String zaid, String headerorgType) throws IAMException {
		int orgType = 0;
		// An X-Org-Type header must equal the token's org type: a header of 3 with a token type of
		// 3 keeps 3, while a header of 4 throws AA115. A non-numeric header makes parseInt throw
		// NumberFormatException, which is not caught here.
		if (headerorgType != null) {
            if (Integer.parseInt(headerorgType) == oauthToken.getOrgType()) {
                orgType = oauthToken.getOrgType();
            } else {
				throw new IAMException(IAMException.IAMErrorCode.AA115); 
			}
        }
        switch (zidType) {
            case APPACCOUNT:
                try{
                    // Zero means the header gave no org type, so the service's default app account
                    // org type is used.
                    orgType = orgType == 0 ? AccountsConstants.OrgType.getAppAccountOrgType(serviceName).getType() : orgType;
                    AppAccount appAccount = oauthToken.getAppAccount();
					AccountMember member = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid).getMember(orgType, appAccount.getZAAID(), zuid);
                    // user status 1 marks an active member
                    if(member != null && member.getUserStatus() == 1) {
                        return true;
					}
					else {
						throw new IAMException(IAMException.IAMErrorCode.AA120);
					}
                }
                catch(Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while getting app account member", e);
                }
                // falls through to the service org check
            case SERVICEORG:
                try{
                    ServiceOrg sOrg = oauthToken.getServiceOrg();
                    // A nonzero type, whether it came from the header or was set in the app
                    // account branch before falling through, is kept.
                    orgType = orgType == 0 ? AccountsConstants.OrgType.getServiceOrgType(serviceName).getType() : orgType;
                      ServiceOrgMember smember = IAMProxy._getIAMInstance().getServiceOrgAPI(zaid).getMember(orgType,sOrg.getZSOID(),zuid);
                     // A missing or inactive member raises SORG103, which the catch below logs, so
                     // the method returns false.
                     if(smember!=null && smember.isActive()) {
                         return true;
                    }
                    else {
						throw new IAMException(IAMException.IAMErrorCode.SORG103);
					}
                 }
                catch(Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while getting sorg member", e);
                }
                break;
            default :
                return false;
        }
        return false;
    }

    private void loadUserToCache (String cachedId, String cachableToken, String zuid) {
        // Interning makes equal identity strings share one lock, so writers for the same email or
        // ZUID run one at a time; the per-token map is a ConcurrentHashMap, so the unlocked read
        // in handleCustomHeaderAction is fine.
        synchronized (cachedId.intern()) {
            try {
                Map<String,String> cachedIdVsZuid = getUserForOrgOAuthTokenCacheMap().get(cachableToken);
                // The first identity seen for a token creates its map; later identities are added
                // to that map, which is then put back under the token.
                if (cachedIdVsZuid == null) {
                    cachedIdVsZuid = new ConcurrentHashMap<>();
                }
                cachedIdVsZuid.put(cachedId, zuid);
                getUserForOrgOAuthTokenCacheMap().put(cachableToken, cachedIdVsZuid);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while adding org oauth token email mapping to server static cache", e);
            }
        }
    }
    /**
     * Returns the token unchanged; the flag has no effect.
     */
    public static String getCachableTicketForClearCache(final String token, boolean isIAM2InvokerUsed){
        return token;
    }
    
    public static void clearCache(final String ticket, boolean isIAM2InvokerUsed){
        clearCache(ticket);
        // The null check covers the case where no header lookup ever ran and the cache was never
        // created.
        if(EMAIL_ORGOAUTHTOKEN != null){
            EMAIL_ORGOAUTHTOKEN.remove(ticket);
        }        
    }
}
