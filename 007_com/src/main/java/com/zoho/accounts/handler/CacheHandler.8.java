package com.zoho.accounts.handler;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.PartnerZAAID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType.PortalMapping;
import com.zoho.accounts.AccountsProto.Account.User.UserAccountsProperties;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.RefreshTokenKeys;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cache-clearing handlers, one per resource message type. Each takes the operation, the written
 * message and the message as it was before a PUT (read only by some handlers), and evicts the
 * cache keys built from them.
 */
public class CacheHandler {
	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());

	/**
	 * Key names that RefreshTokenKeys does not recognise clear nothing.
	 */
	public static void clearCacheForOAuthRefreshTokenKey(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey rtKey = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey)(Object) message);
		RefreshTokenKeys key = RefreshTokenKeys.getKey(rtKey.getKeyName());
		if (key == null) {
			return;
		}
		// Cases that return skip the refresh token cache removal at the end.
		// CLONE_SESSION_ASSOCIATED_TOKEN and any recognised key without its own case fall through
		// to it.
		switch(key) {
			case REMOTE_JWT_USAGE_INFO:
			case CONFIRMATION_CODE:
				return;
			case DEVICE_VERIFICATION_STATUS:
				// Only a DELETE clears the verified-status entry, and this case never clears the
				// refresh token cache.
				if (operation == Method.DELETE) {
					MemCacheKey deviceVerifyKey = MemCacheConstants.getOAuthMobileAppVerifiedStatus(rtKey.getParent().getRefreshToken());
					MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, deviceVerifyKey);
				}
				return;
			case CLONE_SESSION_ASSOCIATED_TOKEN:
				MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(rtKey.getKeyValue());
				// The key value is used as an access token. It is notified and removed only while
				// a JTI-valid entry for it exists in the OAUTH cache.
				String isJti = MemCacheUtil.get(MemCacheConstants.OAUTH, jtiValidKey);
				if(Util.isValid(isJti)) {
					NotificationUtil.notifyOAuthAccessTokenClear(rtKey.getKeyValue());
					MemCacheInternalUtil.removeOAuthAccessToken(rtKey.getKeyValue());
				}
		}
		// Reached only by keys that did not return above.
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(rtKey.getParent().getClientId(), rtKey.getParent().getRefreshToken());
	}

	public static void clearCacheForAuthDomainPolicy(Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.AuthDomainPolicy authDomainPolicy = (AccountsProto.Account.AuthDomain.AuthDomainPolicy) message;
		// The parent zaid must be numeric, or Long.parseLong throws before anything is cleared.
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN,
		MemCacheConstants.getAuthDomainPolicyKey(Long.parseLong(authDomainPolicy.getParent().getZaid()), authDomainPolicy.getParent().getDomainName()));
	}

	public static void clearCacheForOAuthClientProperties(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties clientproperties = (OAuthClientProperties) message;
		String clientId = clientproperties.getParent().getClientId();
		// The requests-per-minute limit has its own cache key and notification. The property name
		// is matched ignoring case.
		if(clientproperties.getPropName().equalsIgnoreCase(AccountsInternalConst.OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty())) {
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheInternalUtil.getOAuthClientRPMKey(clientId));
			NotificationUtil.notifyOAuthClientRPMCacheClear(clientId);
		}

		// The client cache is cleared for every property, the RPM property included.
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}
	
	public static void clearCacheForOAuthClientScopes(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes clientscopes = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes) (Object) message);
		String clientId = clientscopes.getParent().getClientId();
		// Cleared before the client lookup, so a failed lookup still leaves this entry evicted.
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
		try {
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			// For SCHEDULER_INTERNAL clients only, the cached internal token for "AaaServer" and
			// the allowed API scopes are also cleared, both keyed by client zid.
			if(client != null && client.getClientType() == OAuthClientType.SCHEDULER_INTERNAL.getType()) {
				MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getInternalOAuthTokenForServiceKey(client.getClientZid(), "AaaServer"));
				NotificationUtil.clearAllowedAPIScopesForOAuthClient(client.getClientZid());
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Excpetion while clearing OAuthClient cache", e);
		}
	}
	
	public static void clearCacheForOAuthRedirectURL(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL oauthredirect = ((OAuthRedirectURL) message);
		String clientId = oauthredirect.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
		// The IAM2 client cache and the app account client cache are separate, so both are
		// cleared.
		MemCacheInternalUtil.removeAppAccountClientCache(oauthredirect.getParent().getOauthAppGroupId(), oauthredirect.getParent().getClientId(), true);
	}
	
	public static void clearCacheForOAuthJavaScriptDomains(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains oauthjsdomain = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains) (Object) message);
		String  clientId = oauthjsdomain.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
		MemCacheInternalUtil.removeAppAccountClientCache(oauthjsdomain.getParent().getOauthAppGroupId(), oauthjsdomain.getParent().getClientId(), true);
	}
	
	public static void clearCacheForOAuthDcDetails(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails oauthdcdetails = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) (Object) message);
		String  clientId = oauthdcdetails.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}

	public static void clearCacheForClientAccessIp(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp accessIP = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp) (Object) message);
		MemCacheInternalUtil.removeIAM2OAuthClientCache(accessIP.getParent().getClientId());
	}
	
	public static void clearCacheForUserAccountsProperties(Method operation, Message message, Message oldPutMessage) {
		UserAccountsProperties uap = (UserAccountsProperties) message;
		String zuid = uap.getParent().getZuid();
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserLoginTimeKey(zuid));
	}
	
	public static void clearCacheForAccountAttribute(Method operation, Message message, Message oldPutMessage) {
		AccountAttribute attr = (AccountAttribute) message;
		AppAccount app = null;
		Account acc = null;
		// A lookup failure is logged and clearing continues with whatever was loaded.
		try {
			acc = Accounts.getAccountURI(attr.getParent().getZaid()).GET();
			app = Accounts.getAppAccountURI(attr.getParent().getZaid(),attr.getParent().getZaaid()).GET();
		} catch (ResourceException e) {
			String msg = "Clearance failed for ServiceOrgAttribue : "+attr;
			LOGGER.log(Level.WARNING, msg, e);
		}
		// Service org properties are cleared only on a client server or for a CLIENT account.
		if(ClientPortalUtil.isClientServer() || (acc != null && acc.getAccountType().equals(AccountsConstants.AccountType.CLIENT))) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(app.getServiceType(), IAMUtil.getLong(attr.getParent().getZaaid())) );
		}
		String zaaidStr = attr.getParent().getZaaid();
		long zaaid = Long.parseLong(zaaidStr);
		List<MemCacheKey> keys = new ArrayList<MemCacheKey> (2);
		keys.add(MemCacheConstants.getAppAccountAttributeKey(zaaid, attr.getAttributeKey()));
		keys.add(MemCacheConstants.getAppAccountAttributesKey(String.valueOf(zaaid)));
		// On PUT the old attribute key is cleared too, so a renamed attribute leaves no entry
		// under its old key. oldPutMessage must then be an AccountAttribute.
		if(operation == Method.PUT) {
			AccountAttribute oldAttr = (AccountAttribute) oldPutMessage;
			keys.add(MemCacheConstants.getAppAccountAttributeKey(zaaid, oldAttr.getAttributeKey()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		// The portal configuration entry lives in the CLIENT cache, apart from the APPACCOUNT keys
		// above.
		MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(app.getZaaid(), attr.getAttributeKey()));
	}
	
	public static void clearCacheForOAuthOpenId(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId openId = ((OAuthOpenId) (Object) message);
		try {
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(openId.getParent().getOauthAppGroupId(), openId.getParent().getClientId(), false);
			if(client != null) {
				String clientZid = client.getClientZid();
				MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheInternalUtil.getOAuthOpenIdClaim(clientZid, openId.getZid()));
			}
		} catch(IAMException e) {
				Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while getting clientId from clientZid ", e);
		}
	}	

	/**
	 * Only DOMAIN and ZAID mapping types clear anything; the type is matched ignoring case.
	 */
	public static void clearCacheForPortalMapping(Method operation, Message message, Message oldPutMessage){
		PortalMapping mapping = ((PortalMapping) message);
		int orgType = mapping.getParent().getOrgType();
		String type = mapping.getMappingType();
		long zsoid = Util.getLong(mapping.getZaaid());
		if("DOMAIN".equalsIgnoreCase(type)) {
			MemCacheInternalUtil.clearSerivceOrgDomain(orgType, zsoid, mapping.getMappingKey(), -1);
			// When a previous mapping exists and its key differs, its domain entry is cleared as
			// well, using the old org type and zaaid.
			if(oldPutMessage != null) {
				PortalMapping oldMapping = (PortalMapping) oldPutMessage;
				if(!oldMapping.getMappingKey().equals(mapping.getMappingKey())) {
					MemCacheInternalUtil.clearSerivceOrgDomain(oldMapping.getParent().getOrgType(), IAMUtil.getLong(oldMapping.getZaaid()), oldMapping.getMappingKey(), -1);
				}
			}
		}
		// ZAID mappings clear only the entry for the current mapping key; the previous message is
		// not read.
		if("ZAID".equalsIgnoreCase(type)) {
			MemCacheInternalUtil.clearSerivceOrgZAID(orgType, zsoid, IAMUtil.getLong(mapping.getMappingKey()));
		}
	}

	public static void clearCacheForPortalAccountMapping(Method operation, Message message, Message oldPutMessage){
		PortalAccountMapping map = ((PortalAccountMapping) (Object) message);
		int orgType = map.getParent().getSubServiceType();
		// Clears both lookup directions: the account names of this org, and the orgs found by this
		// account name.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getServiceOrgAccountNamesKey(orgType, IAMUtil.getLong(map.getParent().getZaaid()), map.getAccountType()));
		keys.add(MemCacheConstants.getServiceOrgListByAccountName(orgType, map.getAccountType(), map.getAccountName()));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}
	
	public static void clearCacheForAppAccountLicense(Method operation, Message message, Message oldPutMessage){
		AppAccountLicense license = ((AppAccountLicense) (Object) message);
		String zaaid = license.getParent().getZaaid();
		// The sub service type and the numeric zaaid both form the license key. A non-numeric
		// zaaid throws here.
		int type = license.getParent().getSubServiceType();
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,
				MemCacheConstants.getAppAccountUserLicenseKey(type, Long.valueOf(zaaid).longValue()));
	}
	
	public static void clearCacheForUserExtendedInfo(Method operation, Message message, Message oldPutMessage) {
		UserExtendedInfo info = ((UserExtendedInfo) message);
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserExtendedInfoKey(info.getParent().getZuid()));
		// Extended info and expiry time are cached under separate keys, so both are cleared.
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserExpiryTimeKey(info.getParent().getZuid()));
	}
	
	public static void clearCacheForUserServiceOrgPreference(Method operation, Message message, Message oldPutMessage) {
		UserServiceOrgPreference usop = ((UserServiceOrgPreference) (Object) message);
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,
									MemCacheConstants.getUserServicePreferenceKey(usop.getOrgType(),
												usop.getZuid(),
												usop.getPreferenceKey()
												));
	}
	
	public static void clearCacheForPartnerZAAID(Method operation, Message message, Message oldPutMessage){
		PartnerZAAID pzaaid = ((PartnerZAAID) message);
		// Child org types of the partner's org type decide which keys to clear. With none, nothing
		// is cleared.
		OrgType ot = OrgType.valueOf(pzaaid.getParent().getOrgType(), true, true, true);
		List<OrgType> types = OrgTypeDetail.getChildOrgTypes(ot);
		if(types != null && !types.isEmpty())
		{
			// Two keys per child type: one with relation -1 and one with the record's own zid
			// relation.
			List<MemCacheKey> keys = new ArrayList <MemCacheKey>(types.size()*2);
			for (OrgType type : types) 
			{
				keys.add(MemCacheConstants.getPartnerZIDsKey(type.getType(), pzaaid.getParentZid(), -1));
				keys.add(MemCacheConstants.getPartnerZIDsKey(type.getType(), pzaaid.getParentZid(), pzaaid.getZidRelation()));
			}
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		}
	}	
	
	/**
	 * On PUT, the invitation lists for both the old and the new active state are cleared, so a
	 * status change leaves no stale list. On other operations the -1 list is cleared in place of
	 * the old state.
	 */
	public static void clearCacheForServiceOrgInvitation(Method operation, Message message, Message oldPutMessage){
		ServiceOrgInvitation inv = ((ServiceOrgInvitation) message);
		int orgType = inv.getParent().getSubOrgType();
		String zsoid = inv.getParent().getZsoid();
		OrgTypeDetail det = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		// The list key with value 2 is cleared only for org types with external user support.
		if(det.isExternalUserSupportAdded()){
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(orgType, zsoid, 2));
		}
		keys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, inv.getEmailId(), orgType));
		if(operation == Method.PUT) {
			// oldPutMessage must be a ServiceOrgInvitation on PUT.
			ServiceOrgInvitation oldInv = ((ServiceOrgInvitation) oldPutMessage);
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType, oldInv.getIsActive()));
		} else {
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType,  -1));
		}
		keys.add(MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType,  inv.getIsActive()));
		
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}
	
	public static void clearCacheForInvitedOrgDetails(Method operation, Message message, Message oldPutMessage){
		InvitedOrgDetails inv = ((InvitedOrgDetails) message);
		String zsoid = inv.getOrgId();
		int orgType = inv.getOrgType();
		String emailId = inv.getEmailId();
		// One details key plus the invited-org lists for -1, 0, 1 and 2 for this email and org
		// type.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid, emailId));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, -1));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 0));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 1));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 2));
	
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}

	public static void clearCacheForWhiteListedClients(Method operation, Message message, Message oldPutMessage) {
		AuthDomain.WhiteListedClients wlClients = (AuthDomain.WhiteListedClients) message;
		// The key combines the auth domain's zaid and name with the client zid, so only this
		// client's whitelist entry is evicted.
		MemCacheKey key = MemCacheConstants.getAuthDomainClientWhiteListedKey(wlClients.getParent().getZaid(),
						  wlClients.getParent().getDomainName(),
						  wlClients.getClientZid());
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, key);
	}
}
