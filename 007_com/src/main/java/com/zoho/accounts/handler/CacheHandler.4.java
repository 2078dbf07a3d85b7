package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.internal.CacheInternalUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.ProtoConverterUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Cache-clearing handlers that take a changed protobuf message and evict the
 * matching memcache entries for users, organisations, app accounts, groups and
 * service orgs.
 */
public class CacheHandler {

	/**
	 * Every handler takes the same three arguments and casts message to its own type. A message of
	 * the wrong type throws ClassCastException.
	 */
	public static void clearCacheForOpenId(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.OpenId openid = (AccountsProto.Account.User.OpenId) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getOpenIdToZuidKey(openid.getOpenId(), openid.getIdp()));
		keys.add(MemCacheConstants.getUserOpenIDEmailsKey(IAMUtil.getLong(openid.getParent().getZuid()), openid.getIdp()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		// For the TWITTER provider the key is built without the email id. Other providers include
		// it.
		MemCacheKey key = MemCacheConstants.getFederatedSigninTokenKey(openid.getParent().getZuid(), (AccountsConstants.IdentityProvider.TWITTER.dbValue() == openid.getIdp()) ? "" : openid.getEmailId(), openid.getIdp());
		MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
	}
	
	public static void clearCacheForUserMobile(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) message;
		long zuid = IAMUtil.getLong(um.getParent().getZuid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getUserPrimaryMobileKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(um.getParent().getZaid(), zuid);
		keys.add(MemCacheConstants.getAllUserMobilesKey(zuid));
		keys.add(MemCacheConstants.getUserPhonekey(String.valueOf(zuid)));
		keys.add(MemCacheConstants.getHasVerifiedMobileKey(String.valueOf(zuid)));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
	}
	
	public static void clearCacheForTrustedDomain(Transferer.Method operation, Message message, Message oldPutMessage) {
		// The intermediate Object cast lets the compiler accept the conversion. A message of
		// another type still fails at runtime with ClassCastException.
		AccountsProto.Account.User.TrustedDomain t = (AccountsProto.Account.User.TrustedDomain) (Object) message;
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getTrustedDomainsKey(IAMUtil.getLong(t.getParent().getZuid())));
	}
	
	public static void clearCacheForSecretKey(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.SecretKey sk = (AccountsProto.Account.SecretKey) message;
		MemCacheInternalUtil.clear(MemCacheConstants.CRYPTO, MemCacheConstants.getCryptoSecretKey(sk.getKeyLabel()));
	}
	
	public static void clearCacheForAuthToken(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) message;
		// Both the ticket entry and the per-user auth token key are removed, so no cached copy of
		// the token stays usable.
		MemCacheInternalUtil.removeTicket(authToken.getToken());
    	MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getAuthTokenKey(authToken.getParent().getZuid(), authToken.getToken()));
   		// The client auth token key exists only for tokens of type authtoken. The type name is
   		// compared ignoring case.
   		if (AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType())) {
   			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getClientAuthTokenKey(authToken.getParent().getZaid(), authToken.getToken()));
    	}
	}
	
	public static void clearCacheForUserPhoto(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserPhoto up = (AccountsProto.Account.User.UserPhoto) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getUserPhotoKey(IAMUtil.getLong(up.getParent().getZuid())));
		keys.add(MemCacheConstants.getUserLogoKey(up.getParent().getZuid()));
    	MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
    	// The stored photo is deleted only on non-PUT operations. A PUT just drops the cached
    	// photo keys.
    	if(operation != Transferer.Method.PUT) {
    		MemCacheInternalUtil.deletePhoto(up.getParent().getZuid());
    	}
    	MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPreferenceKey(IAMUtil.getLong(up.getParent().getZuid())));
    	// On PUT the user VOs are cleared only when the view permission changed. Other operations
    	// always clear them. A PUT must pass a non-null oldPutMessage, or reading its permission
    	// throws NullPointerException.
    	if (operation != Transferer.Method.PUT || ((AccountsProto.Account.User.UserPhoto)oldPutMessage).getViewPermission() != up.getViewPermission()) {
    		if(operation == Transferer.Method.PUT) {
    			MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getPhotoKeyForLastModifiedTime(up.getParent().getZuid()));
    		}
    		MemCacheInternalUtil.clearAllUserVOs(up.getParent().getZaid(), IAMUtil.getLong(up.getParent().getZuid()));
    	}		
	}
		
	public static void clearCacheForUserSystemProperties(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserSystemProperties usp = (AccountsProto.Account.User.UserSystemProperties) message;
		long zuid = IAMUtil.getLong(usp.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserSystemPropsKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(usp.getParent().getZaid(), zuid);
	}
	
	public static void clearCacheForInvitation(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) message;
		long zoid = IAMUtil.getLong(inv.getParent().getZaid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getUserInvitationKey(zoid, inv.getEmailId()));
		keys.add(MemCacheConstants.getUserInvitationsKey(zoid));
		// The invited-users count, keyed with its hash value, is cleared with the other invitation
		// keys in one ORG batch.
		keys.add(MemCacheConstants.getInvitedUsersCountHashKey(34, String.valueOf(zoid)));
		keys.add(MemCacheConstants.getOrgInvitationsKey(zoid, inv.getInviteStatus()));
		// The key for the previous invite status is also cleared. After a status change, the
		// invitation then drops out of the list filed under its old status.
		if(oldPutMessage != null) {
			AccountsProto.Account.Invitation oldInv = (AccountsProto.Account.Invitation) oldPutMessage;
			keys.add(MemCacheConstants.getOrgInvitationsKey(zoid, oldInv.getInviteStatus()));
		}
    	keys.add(MemCacheConstants.getOrgMergeInvitaionsKey(zoid));
    	MemCacheInternalUtil.clear(MemCacheConstants.ORG, keys);
    	// App account invitation entries are cleared according to the operation, in addition to
    	// the org keys above.
    	MemCacheInternalUtil.clearAppAccountInvitationcache(inv, operation);
    	
    	// The args data must be valid JSON, or the constructor throws JSONException. Only page 0
    	// of the app account invitation list is cleared.
    	if(IAMUtil.isValid(inv.getArgsData())) {
    		List<MemCacheKey> portalInvKeys = new ArrayList<MemCacheKey>(2);
    		JSONObject json = new JSONObject(inv.getArgsData());
    		// Long.parseLong throws NumberFormatException for a non-numeric zaid.
    		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(inv.getParent().getZaid()), json.optString("APP_NAME"), 0));
    		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(inv.getParent().getZaid()), inv.getEmailId(), json.optString("APP_NAME")));
    		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, portalInvKeys);
    	}
    			
	}

	public static void clearCacheForGroupLogo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.Group.GroupLogo gl = (AccountsProto.Account.Group.GroupLogo) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getGroupLogoExistKey(IAMUtil.getLong(gl.getParent().getZgid())));
		keys.add(MemCacheConstants.getGroupLogoKey(gl.getParent().getZgid()));
    	MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
		// As with user photos, the stored logo is removed only on non-PUT operations. Its cached
		// keys are always cleared first.
		if(operation != Transferer.Method.PUT) {
    		MemCacheInternalUtil.deletePhoto(gl.getParent().getZgid());
		}
	}

	public static void clearCacheForUnifiedGroupLogo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo ugLogo = (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo) message;
		// Only the stored logo is deleted, and only on non-PUT operations. No cache keys are
		// cleared for unified groups.
		if(operation != Transferer.Method.PUT) {
    		MemCacheInternalUtil.deletePhoto(ugLogo.getParent().getZgid());
		}
	}

	public static void clearCacheForAppAccountFinancialSettings(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountFinancialSettings settings = (AccountsProto.Account.AppAccount.AppAccountFinancialSettings) message;
		String zaaid = settings.getParent().getZaaid();
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountFinancialSettingsKey(IAMUtil.getLong(zaaid)));
	}
	
	public static void clearCacheForAppAccountPreference(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountPreference pref = (AccountsProto.Account.AppAccount.AppAccountPreference) message;
		String zaaid = pref.getParent().getZaaid();
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountPreferenceKey(IAMUtil.getLong(zaaid)));
	}
	
	public static void clearCacheForAppAccountConfiguration(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message;
		int orgType= conf.getParent().getSubServiceType();
		String zaaid = conf.getParent().getZaaid();
		String configName = conf.getConfigName();
		List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(conf.getParent().getSubServiceType());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		// With no related service names, only the service-org key and the radius field can still
		// be cleared.
		if (apps!=null) {
			keys.add(MemCacheConstants.getAppAccountConfigurationKey(conf.getParent().getSubServiceType(), zaaid, configName));
			for (String appName : apps) {
				keys.add(MemCacheConstants.getAppAccountConfigKey(IAMUtil.getLong(zaaid), appName, configName));
			}
			if (oldPutMessage!=null) {	
				// The old config name still goes into the keys here, so an entry stored under the
				// name before a rename is cleared too.
				List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message).getParent().getSubServiceType());
				String oldConfigName = ((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) oldPutMessage).getConfigName();
				for (String oldAppName : oldApps) {
					keys.add(MemCacheConstants.getAppAccountConfigKey(IAMUtil.getLong(zaaid), oldAppName, oldConfigName));
				}
			}				
		}
		// The service-org key is added only for configs carried in the VO. The loop stops at the
		// first match because only one key is needed.
		for (AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
			if (appConf.isRequiredInVO() && appConf.getConfigName().equals(configName)) {
				keys.add(MemCacheConstants.getServiceOrgKey(((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message).getParent().getSubServiceType(), IAMUtil.getLong(zaaid)));
				break;
			}
		}
		// For the radius policy order config, only the policy modified-time field is removed, from
		// the DIRECTORY pool. It is not part of the APPACCOUNT batch below.
		if(AccountsInternalConst.AppServiceConfiguration.RADIUS_POLICY_ORDER.getConfigName().equals(configName)) {
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.POLICY.getModifiedTimeKey());
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
	}
		
	public static void clearCacheForZUID(Transferer.Method operation, Message message, Message oldPutMessage) {
		AgentResourceProto.ZAID.ZUID zuid = (AgentResourceProto.ZAID.ZUID) message;
		// Nothing is cleared when this ZUID matches the migrating user reported by
		// CacheInternalUtil.
		if(CacheInternalUtil.getMigratingUser() != null && CacheInternalUtil.getMigratingUser().getZuid().equals(zuid.getZuid())) {
			return;
		}
		MemCacheInternalUtil.clearZAIDZUIDCache(zuid.getZaid(), zuid.getZuid());
		// POST clears only the ZAID/ZUID mapping. PUT and DELETE also clear every cached user VO.
		if (operation != Transferer.Method.POST) {
			MemCacheInternalUtil.clearAllUserVOs(zuid.getZaid(), IAMUtil.getLong(zuid.getZuid()));
		}
	}
		
	public static void clearCacheForUserName(Transferer.Method operation, Message message, Message oldPutMessage) {
		AgentResourceProto.ZAID.ZUID.UserName uname = (AgentResourceProto.ZAID.ZUID.UserName) message;
		long zuid = IAMUtil.getLong(uname.getZuid());
		// The email-to-user key is cleared only when the ZUID resolves to -1.
		if(zuid == -1) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserEmailKey(uname.getUserName()));
		}
	}
		
	public static void clearCacheForISCTicket(Transferer.Method operation, Message message, Message oldPutMessage) {
		AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = (AgentResourceProto.ZAID.ZUID.ISCTicket) message;
		MemCacheInternalUtil.removeISCTicket(iscTkt.getIscTicket());
		MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(IAMUtil.getLong(iscTkt.getZuid()), ProtoConverterUtil.intToBoolean(iscTkt.getInternal())));
	}
		
	public static void clearCacheForSystemOpenId(Transferer.Method operation, Message message, Message oldPutMessage) {
		AgentResourceProto.ZAID.ZUID.SystemOpenId sys = (AgentResourceProto.ZAID.ZUID.SystemOpenId) (Object) message;
		long zuid = IAMUtil.getLong(sys.getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.IAM_OPENID, MemCacheConstants.getUserOpenIDEmailsKey(zuid, sys.getIdp()));
	}
		
	public static void clearCacheForUserSystemRoles(Transferer.Method operation, Message message, Message oldPutMessage) {
		AppResourceProto.App.AppSystemRole.UserSystemRoles usr = (AppResourceProto.App.AppSystemRole.UserSystemRoles) message;
		long zuid = IAMUtil.getLong(usr.getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Util.SERVICEAPI.getService(usr.getParent().getAppName()).getServiceId()));
	}
	
	public static void clearCacheForUserApp(Transferer.Method operation, Message message, Message oldPutMessage) {
		SystemResourceProto.UserApp ua = (SystemResourceProto.UserApp) message;
		MemCacheInternalUtil.clearUsedUserAccounts(IAMUtil.getLong(ua.getZuid()));
	}
	
	public static void clearCacheForServiceOrg(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) message;
		long zsoid = IAMUtil.getLong(serviceOrg.getZsoid());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(serviceOrg.getParent().getOrgType(), zsoid));
		if (operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid));
		}
		else if (operation == Transferer.Method.POST) {
			// POST stores the org type under the zsoid key right away, so the next lookup is
			// served from cache.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), String.valueOf(serviceOrg.getParent().getOrgType()));
		}
		else if (operation == Transferer.Method.PUT) {
			AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(serviceOrg.getParent().getOrgType(), true, true, true);
			List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
			if (types == null || types.size() <= 1) {
				// This early return also skips the OAuth ticket clear at the end, so a PUT on an
				// org type with at most one child type clears only the service-org key above.
				return;
			}
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size());
			// Every child org type except the one being updated has its key cleared. For example,
			// with child types A, B and C and an update to B, the keys for A and C are removed.
			for (AccountsConstants.OrgType orgType : types) {
				if (orgType.getType() != serviceOrg.getParent().getOrgType()) {
					keys.add(MemCacheConstants.getServiceOrgKey(orgType.getType(), zsoid));
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		}
		// OAuth tickets for the service org are cleared on every operation that reaches this
		// point.
		MemCacheInternalUtil.clearOAuthTickets(serviceOrg.getZsoid(), null, false, true);
	}
	
	public static void clearCacheForServiceOrgSubService(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) message;
		long zsoid = IAMUtil.getLong(serviceOrg.getParent().getZsoid());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(serviceOrg.getSubOrgType(), zsoid));
		if (operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid));
		}
		else if (operation == Transferer.Method.POST) {
			// The stored value is the parent org type, not the sub org type used for the key
			// above.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), String.valueOf(serviceOrg.getParent().getOrgType()));
		}
		MemCacheInternalUtil.clearOAuthTickets(serviceOrg.getParent().getZsoid(), null, false, true);
	}
	
	public static void clearCacheForServiceOrgSubServiceInfo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo subServiceInfo = null;
		// On PUT with an old message, the key is built from the old sub org type and zsoid, so the
		// entry filed under the previous values is cleared. The key for the new values is not
		// touched here.
		if(operation == Transferer.Method.PUT && oldPutMessage != null) {
			subServiceInfo = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo) oldPutMessage;
		}else {
			subServiceInfo = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo) message;
		}
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(subServiceInfo.getParent().getSubOrgType(), IAMUtil.getLong(subServiceInfo.getParent().getZsoid())));
	}
}
