package com.zoho.accounts.handler;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.IAMTransferer;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Cache invalidation callbacks. Each one takes the write operation, the written message and, for
 * PUT, the message as it was before. Each casts the message to one proto type, so a mismatched
 * message throws ClassCastException.
 */
public class CacheHandler {
    private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());
    /**
     * Clears the member lists of every app related to the org type, for the new state and, on PUT,
     * the old state too. It also clears the credentials key, the service org member entries and
     * their iterator keys.
     */
    public static void clearCacheForAccountMemberRole(Transferer.Method operation,Message message, Message oldPutMessage) {
                
        List<MemCacheKey> keys = new ArrayList<>(4);
        
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole aamBuilder=(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) message;
        List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(aamBuilder.getParent().getSubServiceType());
        
        // When the org type maps to no apps, no per-app keys are added. The credentials and
        // service org member entries are still cleared.
        if (apps != null) {
            for (String appName : apps) {
            	MemCacheInternalUtil.clearAllAccountMember(IAMUtil.getLong(aamBuilder.getParent().getZaid()), IAMUtil.getLong(aamBuilder.getParent().getZaaid()), IAMUtil.getLong(aamBuilder.getParent().getZid()), appName);
                // All three list variants (0, 1 and -1) are cleared, so no variant of the member
                // list stays stale.
                keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aamBuilder.getParent().getZaaid()), appName, 0, aamBuilder.getZarid()));
                keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aamBuilder.getParent().getZaaid()), appName, 1, aamBuilder.getZarid()));
                keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aamBuilder.getParent().getZaaid()), appName, -1, aamBuilder.getZarid()));
            }
        }
       
        // On PUT, the old org type, zaaid or zarid may differ from the new ones. Keys built only
        // from the new message would leave the old entries cached. This step is skipped when no
        // old message is passed.
        if (operation == Transferer.Method.PUT && oldPutMessage != null) {
        	AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole oldaam = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) oldPutMessage;
            List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(oldaam.getParent().getSubServiceType());
            if (oldApps != null) {
                for (String oldappName : oldApps) {
                    keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, 0, oldaam.getZarid()));
                    keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, 1, oldaam.getZarid()));
                    keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, -1, oldaam.getZarid()));
                }
            }
            MemCacheInternalUtil.clearServiceOrgMember(oldaam.getParent().getSubServiceType(), IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getParent().getZid()), 0, oldaam.getZarid(), false);
            MemCacheInternalUtil.clearServiceOrgMember(oldaam.getParent().getSubServiceType(), IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getParent().getZid()), 1, oldaam.getZarid(), false);
        }
        
        keys.add(MemCacheConstants.getAppAccountKeyCredentails(IAMUtil.getLong(aamBuilder.getParent().getZaaid())));
  		// Custom roles are cached only for the ACCOUNTS org type.
  		if(AccountsConstants.OrgType.ACCOUNTS.getType() == aamBuilder.getParent().getSubServiceType() ) {
  			keys.add(MemCacheConstants.getOrgCustomRolesKey(aamBuilder.getParent().getSubServiceType(), aamBuilder.getParent().getZaid(), IAMUtil.getLong(aamBuilder.getParent().getZid())));
  		}
        // All collected keys go out in one clear call. The service org member entries for both
        // variants 0 and 1 are cleared after it.
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
        MemCacheInternalUtil.clearServiceOrgMember(aamBuilder.getParent().getSubServiceType(), IAMUtil.getLong(aamBuilder.getParent().getZaaid()), IAMUtil.getLong(aamBuilder.getParent().getZid()), 0, aamBuilder.getZarid(), false);
        MemCacheInternalUtil.clearServiceOrgMember(aamBuilder.getParent().getSubServiceType(), IAMUtil.getLong(aamBuilder.getParent().getZaaid()), IAMUtil.getLong(aamBuilder.getParent().getZid()), 1, aamBuilder.getZarid(), false);
        MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(aamBuilder.getParent().getSubServiceType(), aamBuilder.getParent().getZaaid(), IAMUtil.getLong(aamBuilder.getParent().getZid()));
    }
    
    public static void clearCacheForInvitationDetails(Transferer.Method operation,Message message, Message oldPutMessage) {
		AccountsProto.Account.Invitation.InvitationDetails invdet = (AccountsProto.Account.Invitation.InvitationDetails) message;
        MemCacheInternalUtil.clearAppAccountInvitationcache(invdet.getZaaid(), invdet.getParent().getEmailId(),invdet.getAppName());
        // On PUT, the old invitation key is removed as well, since its email or app name may
        // differ from the new one.
        if (operation == Transferer.Method.PUT) {
        	AccountsProto.Account.Invitation.InvitationDetails oldInvdet = (AccountsProto.Account.Invitation.InvitationDetails)oldPutMessage;
        	MemCacheKey oldMsgKey = MemCacheConstants.getInvitationDetailsKey(IAMUtil.getLong(oldInvdet.getZaaid()), oldInvdet.getAppName(), oldInvdet.getParent().getEmailId());
    		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, oldMsgKey);
        }
        //invited users count clearance
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getInvitedUsersCountHashKey(ServiceOrgUtil.getTypeFromServiceName(invdet.getAppName(),true),invdet.getZaaid()));
		
		List<MemCacheKey> portalInvKeys = new ArrayList<>(2);
		// Long.parseLong throws NumberFormatException for a non-numeric zaaid, which stops the
		// remaining clears.
		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(invdet.getZaaid()), invdet.getAppName(), 0));
		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(invdet.getZaaid()), invdet.getParent().getEmailId(), invdet.getAppName()));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, portalInvKeys);
    }
    
    public static void clearCacheForAppAccountLogo(Transferer.Method operation,Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountLogo acol = (AccountsProto.Account.AppAccount.AppAccountLogo) message; 
		long zaaid = IAMUtil.getLong(acol.getParent().getZaaid());
		List<MemCacheKey> keys = new ArrayList<>(4);
		keys.add(MemCacheConstants.getServiceOrgLogoKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountLogoExistKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountLogoKey(acol.getParent().getZaaid()));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		MemCacheInternalUtil.deletePhoto(acol.getParent().getZaaid());
    }
    
    public static void clearCacheForInvitedUserDetails(Transferer.Method operation,Message message, Message oldPutMessage) {
		
    	AccountsInternalProto.InvitedUserDetails invitedUserDetails = (AccountsInternalProto.InvitedUserDetails) message;
		int orgType = invitedUserDetails.getOrgType();
		long orgId = IAMUtil.getLong(invitedUserDetails.getOrgId());
		String emailId = invitedUserDetails.getEmailId();
		
		List<MemCacheKey> keys = new ArrayList<>(5);
		// Invited user details are cached both by email and org type and by org, plus three list
		// variants. All five keys are cleared together in the ORG pool.
		keys.add(MemCacheConstants.getInvitedUserDetailsKey(emailId, orgType));
		keys.add(MemCacheConstants.getInvitedUserDetailsKey(orgType, orgId, emailId));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, -1));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, 1));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, 0));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, keys);
    }
    public static void clearCacheForAppAccountPolicy(Transferer.Method operation,Message message, Message oldPutMessage) {
		
		AccountsProto.Account.AppAccount.AppAccountPolicy pp = (AccountsProto.Account.AppAccount.AppAccountPolicy) message;  
		List<MemCacheKey> keys = new ArrayList<>(2);
        long zaaid = IAMUtil.getLong(pp.getParent().getZaaid());
		keys.add(MemCacheConstants.getAppAccountPolicyKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountKeyCredentails(zaaid));
		// If the service lookup fails, it is only logged. The policy and credentials keys are
		// still cleared, but the per-service property keys are skipped.
		try {
			AccountsProto.Account.AppAccount.AppAccountService[] apps = Accounts.getAppAccountServiceURI(pp.getParent().getZaid(), zaaid).GETS();
			if(apps!= null) {
				for (AccountsProto.Account.AppAccount.AppAccountService app : apps) {
					keys.add(MemCacheConstants.getServiceOrgProperties(app.getSubServiceType(), zaaid));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching appaccount service for zaaid {0}", pp.getParent().getZaaid());
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
    }
    
	public static void clearCacheForOAuthAccessToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) (Object) message;
		
		String accToken = accTkn.getAccessToken();
		// The stored token value is first mapped through the token hash lookup. If that yields
		// nothing but a JTI-valid entry exists for the value, the value itself is used as the
		// cache token. If both lookups fail, nothing is cleared.
		String oauthToken = MemCacheInternalUtil.getOAuthTokenFromOAuthTokenHash(accToken,true);
		if(!Util.isValid(oauthToken)) {
			MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(accToken);
			String isJti = MemCacheUtil.get(MemCacheConstants.OAUTH, jtiValidKey);
			if(Util.isValid(isJti)) {
				oauthToken=accToken;
			}
		}
		if(Util.isValid(oauthToken))
		{
			MemCacheInternalUtil.removeOAuthAccessToken(oauthToken);
			MemCacheInternalUtil.clearOAuthTickets(accTkn.getUserZid(), oauthToken, true,false);
			// Other nodes are notified only while the token is unexpired. Expiry is compared in
			// epoch milliseconds.
			if(accTkn.getExpiryTime() > System.currentTimeMillis()) {
				NotificationUtil.notifyOAuthAccessTokenClear(oauthToken);
			}
		}
	}
	
	public static void clearCacheForOAuthApiToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken apiTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken) (Object) message;
		
		String unhashedapiToken = MemCacheInternalUtil.getOAuthTokenFromOAuthTokenHash(apiTkn.getApiKey(),true);
		
		if(Util.isValid(unhashedapiToken)) {
			MemCacheInternalUtil.removeOAuthApiToken(unhashedapiToken);
			MemCacheInternalUtil.clearOAuthTickets(apiTkn.getZid(), unhashedapiToken,false,true);
			// The "_api" suffix keeps API token notifications apart from access token ones that
			// carry the same value.
			NotificationUtil.notifyOAuthAccessTokenClear(unhashedapiToken+"_api");
		}
	}

	public static void clearCacheForUserAllDomainsToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		
		AccountsProto.Account.User.UserAllDomainsToken uadt = (AccountsProto.Account.User.UserAllDomainsToken) (Object) message;
        
        IAMTransferer.clearFromMemcache(uadt.getToken());
	}
	
	public static void clearCacheForUserBaseDomainToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken ubdt = (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken) message;
        // The cache token joins the parent token and the base domain token with "#", e.g. "abc"
        // and "xyz" give "abc#xyz".
        String token = ubdt.getParent().getToken() + "#" + ubdt.getBaseDomainToken();
        // Logging happens only on DELETE and only when the config flag is "true". The flag
        // defaults to "false".
        if (operation == Transferer.Method.DELETE && "true".equals(AccountsConfiguration.getConfiguration("domaintoken.cachekey.log.enabled", "false"))) {
            LOGGER.log(Level.INFO, "UserBaseDomainToken {0} cache key is about to be cleared.", token);
        }
        // The ticket is read before removeTicket, because the token pair cookie key is built from
        // that ticket. If no ticket is cached, only the session key is cleared.
        Ticket t = (Ticket) MemCacheUtil.getVO(MemCacheConstants.TICKET, MemCacheConstants.getTicketVOKey(token));
        List<MemCacheKey> keys = new ArrayList<>(2);
        if (t != null) {
            keys.add(MemCacheConstants.getTokenPairCookieValueKey(t.getTicket()));
        }
        MemCacheInternalUtil.removeTicket(token);
        keys.add(MemCacheConstants.getUserSessionZUIDKey(IAMUtil.getLong(ubdt.getParent().getZuid())));
        MemCacheInternalUtil.clear(MemCacheConstants.TICKET, keys);
	}
	
	public static void clearCacheForTokenPairAuthToken(Transferer.Method operation,Message message, Message oldPutMessage) throws Exception {
		AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken token = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken) message;
		MemCacheInternalUtil.removeTicket(token.getAuthToken());
		if(token.getType() == AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()){
			// Only API type auth tokens have implicit grant entries. They are keyed by the SHA-512
			// hex of the auth token.
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthImplicitGrantedKeys(CodecUtil.sha512Hex(new String[] {token.getAuthToken()})));
		}
	}
	
	/**
	 * Tickets for the all-domains token are cleared only when auth_params appear or the user agent
	 * inside them changes. A POST with auth_params clears. A PUT clears when the old details had
	 * none and the new do, or when the user agents differ. Any other operation clears nothing.
	 */
	public static void clearCacheForUserTokenPairDetails(Transferer.Method operation,Message message, Message oldPutMessage) throws Exception {
		AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails userTPD = (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails) message;
		
		boolean validatedPropsChanged =  false;
		JSONObject newValidatedProps = null;
		if (userTPD != null && userTPD.hasDetails()) {
			JSONObject details = new JSONObject(userTPD.getDetails());
			newValidatedProps = details.optJSONObject("auth_params", null);
		}
		
		if (operation == Transferer.Method.POST  && newValidatedProps != null) {
			validatedPropsChanged = true;
		}else if(operation == Transferer.Method.PUT) {
			AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails oldUserTPD = (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails) oldPutMessage;
			JSONObject oldValidatedProps = null;
			if(oldUserTPD != null && oldUserTPD.hasDetails()) {
				JSONObject details = new JSONObject(oldUserTPD.getDetails());
				oldValidatedProps = details.optJSONObject("auth_params", null);
			}
			if(oldValidatedProps == null && newValidatedProps != null) {
				validatedPropsChanged = true;
			}else if(oldValidatedProps != null && newValidatedProps != null) {
				// A missing user agent compares as "", so two messages that both lack it count as
				// unchanged.
				validatedPropsChanged = ! newValidatedProps.optString(IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.getName(), "").equals(oldValidatedProps.optString(IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.getName(), ""));
			}
		}
		
		if(validatedPropsChanged) {
			MemCacheInternalUtil.clearTicketsCacheForADTToken(userTPD.getParent().getZaid(), userTPD.getParent().getZuid(), userTPD.getParent().getToken());
		}
	}
	
	/**
	 * It is used to clear cache for OAuth client
	 * 
	 * @param message the {@code OAuthClient} whose cache is cleared
	 *
	 */
	public static void clearCacheForOAuthClient(Transferer.Method operation,Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient client= (OAuthResourceProto.OAuthAppGroup.OAuthClient)  message;
		// An OAuth client is cached by its zid, by its client id and under its app group, so all
		// three entries are cleared.
		MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthClientZidKey(client.getClientZid()));
		MemCacheInternalUtil.removeIAM2OAuthClientCache(client.getClientId());
		MemCacheInternalUtil.removeAppAccountClientCache(client.getParent().getOauthAppGroupId(), client.getClientZid(),false);
	}
	
	/**
	 * Clears the push device ACS token or handshake id cache entry of an internal token.
	 * 
	 * @param message the {@code OAuthInternalToken}
	 */
	public static void clearCacheForOAuthInternalToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken token = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken) (Object) message;	

		 AccountsConstants.PushDeviceType pType = null;
		// A token name that is a push device type takes precedence. Otherwise only the name
		// "handshake.id", matched case-insensitively, clears anything.
		if ((pType = AccountsConstants.PushDeviceType.getPushDeviceType(token.getTokenName())) != null) {
			MemCacheKey key = MemCacheConstants.getOAuthACSTokenKey(token.getTokenValue(), pType.name());
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH_ACS, key);
		} else if (token.getTokenName().equalsIgnoreCase("handshake.id")) {
			// The handshake cache key comes from the token value mapping and lives in the optional
			// pool.
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(token.getTokenValue());
			MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
		}
	}
	
	/**
	 * Clears the handshake id cache entry of an internal API token.
	 * 
	 * @param message the {@code OAuthInternalApiToken}
	 */
	public static void clearCacheForOAuthInternalApiToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken token = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken) (Object) message;		

		if (token.getTokenName().equalsIgnoreCase("handshake.id")) {
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(token.getTokenValue());
			MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
		}
	}
	
}
