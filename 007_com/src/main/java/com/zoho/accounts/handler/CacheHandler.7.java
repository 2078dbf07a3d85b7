package com.zoho.accounts.handler;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Handlers that clear cached entries for SAML service provider apps, SAML users and attributes,
 * logos, account configuration, MFA policies, client portal admins and OAuth
 * refresh tokens, chosen according to the protobuf message that changed.
 */
public class CacheHandler {
	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());

	/**
	 * Transfer handler for SAMLSpApp
	 */
	public static void clearCacheForSAMLSpApp(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp aa = (AccountsProto.Account.AppAccount.SAMLSpApp) message;
		AccountsProto.Account.AppAccount.SAMLSpApp oldaa = (AccountsProto.Account.AppAccount.SAMLSpApp) oldPutMessage;
		// This is initial capacity only. An update of a SAML app adds ten keys, and the list grows
		// as needed.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(9);
		
		// The app account is fetched only for its service type. If it is null, service-type keys
		// are skipped and the rest are still cleared.
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(aa.getParent().getZaid(), aa.getParent().getZaaid()));
		
		if(appAcc != null) {
			keys.add(MemCacheConstants.getServiceProviderAppListKey(appAcc.getServiceType(), aa.getParent().getZaaid()));
			keys.add(MemCacheConstants.getServiceProviderAppKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getAppId()));
		}
		
		if (aa.getAppType() == AccountsConstants.IDPAppType.SAML.getAppType()) {
			keys.add(MemCacheConstants.getSamlSpAppKey(aa.getParent().getZaaid()));
			// The same app key is cleared under both the zaid and the zaaid forms.
			keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaid(), aa.getAppId()));
			keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaaid(), aa.getAppId()));
			if(appAcc != null) {
				keys.add(MemCacheConstants.getSAMLServiceProviderKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getAppId()));
			}
		}
		else{
			keys.add(MemCacheConstants.getAllOIDCAppsKey(aa.getParent().getZaaid()));
			keys.add(MemCacheConstants.getOIDCAppKey(aa.getParent().getZaaid(), aa.getAppId()));
		}
		
		//if app is being updated
		if (oldaa != null)
		{
			if(appAcc != null) {
				keys.add(MemCacheConstants.getServiceProviderAppKey(appAcc.getServiceType(), aa.getParent().getZaaid(), oldaa.getAppId()));
			}
			
			if (aa.getAppType() == AccountsConstants.IDPAppType.SAML.getAppType()) {
				keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaid(), oldaa.getAppId()));
				keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaaid(), oldaa.getAppId()));
				
				if(appAcc != null) {
					keys.add(MemCacheConstants.getSAMLServiceProviderKey(appAcc.getServiceType(), aa.getParent().getZaaid(), oldaa.getAppId()));
				}
			}
			else{
				keys.add(MemCacheConstants.getAllOIDCAppsKey(aa.getParent().getZaaid()));
				keys.add(MemCacheConstants.getOIDCAppKey(aa.getParent().getZaaid(), oldaa.getAppId()));
			}
		}
		
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		return;
	}
	
	/**
	 * Transfer handler for SAMLSpAppInfo
	 */
	public static void clearCacheForSAMLSpAppInfo(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo spAppInfo = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo) message;
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(spAppInfo.getParent().getZaid(), spAppInfo.getParent().getZaaid()));
		// The key needs the service type, so nothing is cleared when the app account is not found.
		if(appAcc != null) {
			MemCacheKey key = MemCacheConstants.getSAMLServiceProviderKey(appAcc.getServiceType(), spAppInfo.getParent().getZaaid(), spAppInfo.getParent().getAppId());
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, key);
		}
	}
	
	/**
	 * Transfer handler for SPAppRedirectURL
	 */
	public static void clearCacheForSPAppRedirectURL(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL spAppRedirectUrl = (AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL) message;
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(spAppRedirectUrl.getParent().getZaid(), spAppRedirectUrl.getParent().getZaaid()));
		// Same rule as the app info handler: without the app account, no key is cleared.
		if(appAcc != null) {
			MemCacheKey key = MemCacheConstants.getSAMLServiceProviderKey(appAcc.getServiceType(), spAppRedirectUrl.getParent().getZaaid(), spAppRedirectUrl.getParent().getAppId());
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, key);
		}
	}
	
	/**
	 * Transfer handler for SAMLSpUser
	 */
	public static void clearCacheForSAMLSpUser(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser aa = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser) message;
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(5);
		keys.add(MemCacheConstants.getSamlUserKey(aa.getParent().getZaid(), aa.getParent().getAppId()));
		keys.add(MemCacheConstants.getSamlUserAppsKey(aa.getParent().getZaaid(), aa.getZid()));
		
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(aa.getParent().getZaid(), aa.getParent().getZaaid()));
		if(appAcc != null) {
			keys.add(MemCacheConstants.getServiceProviderUserListKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getParent().getAppId()));
			keys.add(MemCacheConstants.getUsersServiceProviderListKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getZid()));
		}
		// The OIDC user-apps key is added whatever the app type and whether or not the app account
		// was found.
		keys.add(MemCacheConstants.getOIDCUserAppsKey(aa.getParent().getZaaid(), aa.getZid()));
		
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		return;
	}
	
	/**
	 * Transfer handler for SAMLSpAppAttribute
	 */
	public static void clearCacheForSAMLSpAppAttribute(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute aa = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getSamlSpAppAttributekey(aa.getParent().getZaid(), aa.getParent().getAppId()));
		// The OIDC app entry is cleared along with the SAML attribute key, whatever the app type.
		keys.add(MemCacheConstants.getOIDCAppKey(aa.getParent().getZaaid(), aa.getParent().getAppId()));
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(aa.getParent().getZaid(), aa.getParent().getZaaid()));
		if(appAcc != null) {
			keys.add(MemCacheConstants.getServiceProviderAttrListKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getParent().getAppId()));
		}
		
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		return;
	}
	
	/**
	 * Transfer handler for SAMLSpAppLogo
	 */
	public static void clearCacheForSAMLSpAppLogo(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo logo = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo) message;
		List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(3);
		keyList.add(MemCacheConstants.getSamlSpAppLogoKey(logo.getParent().getZaid(), logo.getParent().getAppId()));
		keyList.add(MemCacheConstants.getSamlSpAppLogoKey(logo.getParent().getZaaid(), logo.getParent().getAppId()));
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(logo.getParent().getZaid(), logo.getParent().getZaaid()));
		if(appAcc != null) {
			keyList.add(MemCacheConstants.getServiceProviderLogoKey(appAcc.getServiceType(), logo.getParent().getZaaid(), logo.getParent().getAppId()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keyList);
		// The stored photo is deleted for every operation except PUT. The cached logo keys above
		// are cleared in all cases.
		if(operation != Transferer.Method.PUT) {
			MemCacheInternalUtil.deletePhoto(logo.getParent().getAppId());
		}
	}
	
	/**
	 * Transfer handler for AccountConfiguration
	 */
	public static void clearCacheForAccountConfiguration(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AccountConfiguration accountConfiguration = (AccountsProto.Account.AccountConfiguration) message;
		// Each configuration name is compared ignoring case, and more than one branch may clear
		// keys for the same message.
		if (accountConfiguration.getConfigName().equalsIgnoreCase("authdomains.order")) {
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getOrgAuthDomainNamesInOrderKey(accountConfiguration.getParent().getZaid()));
		}
		if("routing.policy.order".equalsIgnoreCase(accountConfiguration.getConfigName())){
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(accountConfiguration.getParent().getZaid()));
			// Routing and conditional policy changes share the order key but remove different
			// fields from the modified-time hash, "rou_pol" here and "con_pol" below.
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(accountConfiguration.getParent().getZaid()), "rou_pol");
		}
		if("conditional.policy.order".equalsIgnoreCase(accountConfiguration.getConfigName())){
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(accountConfiguration.getParent().getZaid()));
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(accountConfiguration.getParent().getZaid()), "con_pol");
		}
		if("allow.conditional.access.ip.iteration".equalsIgnoreCase(accountConfiguration.getConfigName())){
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getIPAddressIteratableKey(accountConfiguration.getParent().getZaid()));
		}
		
		if(AccountsInternalConst.ClientPortalConfiguration.CLIENT_ALLOWED_IDPS.getConfigName().equalsIgnoreCase(accountConfiguration.getConfigName())){
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getEnabledFederatedIDPsKey(accountConfiguration.getParent().getZaid()));
		}
		
		try{
			Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.PORTAL_FEDERATED_IDP_DETAILS.getConfigName());
			if(IAMUtil.isValid(pattern) && pattern.matcher(accountConfiguration.getConfigName()).matches()){
				// The provider is the second dot-separated segment, so "a.b.c" yields "b". Fewer
				// segments or an unknown provider throws, which the catch below absorbs.
				String provider = accountConfiguration.getConfigName().split("\\.")[1];
				int type = ClientOpenIDConsumer.ClientFederatedDetails.valueOfString(provider).getIDP();
				MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalFederatedDetailsKey(accountConfiguration.getParent().getZaid(), type));
			}
		}catch (Exception e){
			LOGGER.log(Level.INFO, "Exception while clearing cache for portal federated details");
		}
	
		// This runs for every configuration name, so any change drops the portal's cached value
		// stored under that name.
		MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(accountConfiguration.getParent().getZaid(), accountConfiguration.getConfigName()));
	}
	
	/**
	 * Clears MFA policy caches for an auth domain, then the TFA flag, and where applicable the
	 * mail client keys, of each user the policy reaches.
	 */
	public static void clearCacheForMFAPolicy(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.MFAPolicy mfapolicy = (AccountsProto.Account.AuthDomain.MFAPolicy) message;
		// Any exception is logged as a warning and not rethrown. Keys not yet cleared when it
		// happens stay cached.
		try {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainMFAPolicyKey(mfapolicy.getParent().getZaid(),mfapolicy.getParent().getDomainName()));
			// Mail client keys are dropped only when the policy is deleted or its enable flag is
			// 0. Any other change clears just the per-user TFA flag.
			boolean clearMailClient = operation == Transferer.Method.DELETE || mfapolicy.getEnable() == 0;
			// The default auth domain covers every user of the org, so all org users are walked
			// instead of the domain's user mappings. The domain name is compared ignoring case.
			if (mfapolicy.getParent().getDomainName().equalsIgnoreCase(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME)) {
				Iterator<UserLite> orgIterator = IAMProxy._getIAMInstance().getOrgAPI().getOrgUserLitesIterator(IAMUtil.getLong(mfapolicy.getParent().getZaid()));
				while(orgIterator.hasNext()){
					UserLite user = orgIterator.next();
					keys.add(MemCacheConstants.getIsTFAEnabledKey(user.getZuid()));
					if(clearMailClient) {
						keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(user.getZuid())));
					}
					// The list is not reset between calls, so each call passes every key gathered
					// so far, and the same list is cleared again from the USER cache at the end.
					HandlerUtil.clearMemcacheKeys(keys,null);
				}
			}
			else {
				Accounts.UserDomainURI uri = Accounts.getUserDomainURI(mfapolicy.getParent().getZaid(), mfapolicy.getParent().getDomainName());
				while(uri.hasNext()) {
					AccountsProto.Account.AuthDomain.UserDomain[] userDomains = uri.next();
					if(userDomains != null) {
						for(AccountsProto.Account.AuthDomain.UserDomain ud : userDomains) {
							// A group entry is expanded to its members, each getting its own TFA
							// key. A null member list adds nothing.
							if(ud.getZidType() == IAMUtil.ZIDType.GROUP.getOperationType()) {
								List<GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(ud.getZuid()));
								if(gmembers != null) {
									for (GroupMember gmember : gmembers) {
										keys.add(MemCacheConstants.getIsTFAEnabledKey(gmember.getZUID()));
										if(clearMailClient) {
											keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(gmember.getZUID())));
										}
										HandlerUtil.clearMemcacheKeys(keys,null);
									}
								}
							} else {
								// A non-group entry's zuid is used directly as the user id.
								keys.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(ud.getZuid())));
								if(clearMailClient) {
									keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(ud.getZuid())));
								}
							}
						}
						HandlerUtil.clearMemcacheKeys(keys,null);
					}
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		} catch (Exception e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while clearing TFA cache ", e);
		}
	}
	
	/**
	 * Clears the portal's admin list and the changed admin's role entry. Errors are logged and not
	 * rethrown.
	 */
	public static void clearCacheForCPortalAdmin(Transferer.Method operation, Message message, Message oldPutMessage) {
		try {
			AccountsProto.Account.CPortalAdmin cp = (AccountsProto.Account.CPortalAdmin) (Object) message;
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalAllAdminUserKey(cp.getParent().getZaid()));
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getClientPortalAdminUserRoleKey(cp.getParent().getZaid(), cp.getZuid()));
		} catch (Exception e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while clearing CPORTALADMIN cache ", e);
		}
	}
	
	public static void clearCacheForOAuthRefreshToken(Transferer.Method operation, Message message, Message oldPutMessage) {
		// On an update the token is read from the old message, so the cached entry under the
		// previous refresh token value is removed. When there is no old message, the current
		// message supplies client id and token.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken) (oldPutMessage != null ? oldPutMessage : message);
		String clientId = refTkn.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, refTkn.getRefreshToken());
	}
	/**
	 * A change to a token's scopes clears the cache of the parent refresh token, keyed by client
	 * id and token.
	 */
	public static void clearCacheForOAuthRefreshTokenScopes(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes scopes = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) (Object) message;
		String clientId = scopes.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, scopes.getParent().getRefreshToken());
	}
	/**
	 * A change to a token's org info clears the parent token's cache the same way the scopes
	 * handler does.
	 */
	public static void clearCacheForOAuthRefreshTokenOrgInfo(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo scopes = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) (Object) message;
		String clientId = scopes.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, scopes.getParent().getRefreshToken());
	}
	
}
