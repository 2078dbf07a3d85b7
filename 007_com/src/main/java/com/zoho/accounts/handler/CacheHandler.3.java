package com.zoho.accounts.handler;

import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handlers that clear cached entries after changes to JWT settings, user domains,
 * logos, user profile data, authorized IPs, app accounts and user service details.
 */
public class CacheHandler {

    private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());

    /**
     * Drops the cached JWT configuration, keyed by the parent auth domain's zaid and domain name.
     */
    public static void clearCacheForJWTConfiguration(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.AuthDomain.JWTConfiguration msg = (AccountsProto.Account.AuthDomain.JWTConfiguration) message;
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTKey(msg.getParent().getZaid(),msg.getParent().getDomainName()));
    }

    /**
     * Drops the cached JWT params, keyed the same way but under a separate params key.
     */
    public static void clearCacheForJWTParams(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams msg = (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams) (Object) message;
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTParamsKey(msg.getParent().getZaid(),msg.getParent().getDomainName()));
    }
    /**
     * Clears auth-domain caches after a user domain change. For a group entry, the per-user keys
     * of every current member are cleared instead of the group's own.
     */
    public static void clearCacheForUserDomain(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.AuthDomain.UserDomain ud = (AccountsProto.Account.AuthDomain.UserDomain) message;
        long zaidL = IAMUtil.getLong(ud.getParent().getZaid());
        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
        List<MemCacheKey> keys2 = new ArrayList<MemCacheKey>();
        keys.add(MemCacheConstants.getAuthDomainUsersKey(zaidL, ud.getParent().getDomainName()));
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getPolicyUserListKey(String.valueOf(zaidL), ud.getParent().getDomainName(), PolicyUser.UserType.AUTHDOMAIN_USER));
        // Only the group member lookup can raise IAMException. On failure it is logged, and the
        // keys gathered so far are still cleared below, along with the domain-level and policy
        // keys.
        try {
            if(ud.getZidType()==IAMUtil.ZIDType.GROUP.getOperationType())
            {
                List<GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(ud.getZuid()));
                if(gmembers!=null)
                {
                    for(GroupMember gmember: gmembers)
                    {
                        String gZuid = String.valueOf(gmember.getZUID());
                        // Both variants of the per-user auth domains key (true and false) are
                        // dropped, because either one may have been cached.
                        keys.add(MemCacheConstants.getUserAuthDomainsKey(gZuid,true));
                        keys.add(MemCacheConstants.getUserAuthDomainsKey(gZuid,false));
                        keys2.add(MemCacheConstants.getIsTFAEnabledKey(gmember.getZUID()));
                        keys2.addAll(MemCacheInternalUtil.getMailClientKeys(gZuid));
                    }
                }
            }
            else
            {
                keys.add(MemCacheConstants.getUserAuthDomainsKey(ud.getZuid(),true));
                keys.add(MemCacheConstants.getUserAuthDomainsKey(ud.getZuid(),false));
                keys2.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(ud.getZuid())));
                keys2.addAll(MemCacheInternalUtil.getMailClientKeys(ud.getZuid()));
            }
        }
        catch(IAMException e)
        {
            // This gets the same logger as LOGGER, since java.util.logging returns one instance
            // per name.
            Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while user domain cache clearance", e); //no I18N
        }
        // USER keys go first, then AUTHDOMAIN, then the ORG SAML flag. With a null member list or
        // a failed lookup, keys2 may be empty.
        MemCacheInternalUtil.clear(MemCacheConstants.USER,keys2);
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
        MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getHasSamlUserDomain(ud.getParent().getZaid()));
    }
    public static void clearCacheForLogo(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.Logo logo = (AccountsProto.Account.Logo) message;
        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
        keys.add(MemCacheConstants.getOrgLogoExistKey(IAMUtil.getLong(logo.getParent().getZaid())));
        keys.add(MemCacheConstants.getOrgLogoKey(logo.getParent().getZaid()));
        MemCacheInternalUtil.clear(MemCacheConstants.ORG,keys );
        // A PUT clears only the cached logo entries. Any other operation also deletes the stored
        // photo for the zaid.
        if(operation!= com.zoho.resource.Transferer.Method.PUT)
        {
            MemCacheInternalUtil.deletePhoto(logo.getParent().getZaid());
        }

    }

    /**
     * Clears every cached user value object for the user, then the separate properties entry.
     */
    public static void clearCacheForProperties(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) message;
        long zuid =IAMUtil.getLong( prop.getParent().getZuid());
        MemCacheInternalUtil.clearAllUserVOs(prop.getParent().getZaid(), zuid);
        MemCacheInternalUtil.clear(MemCacheConstants.USER,MemCacheConstants.getUserPropsKey(zuid));
    }
    /**
     * Clears every cached user value object for the user, then the cached address objects.
     */
    public static void clearCacheForAddress(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.Address addr = (AccountsProto.Account.User.Address) message;
        long zuid =IAMUtil.getLong( addr.getParent().getZuid());
        MemCacheInternalUtil.clearAllUserVOs(addr.getParent().getZaid(), zuid);
        MemCacheInternalUtil.clearAddressObjects(zuid);
    }
    public static void clearCacheForUserAuthorizedIp(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) message;
        String zuid=uaip.getParent().getZuid();
        MemCacheInternalUtil.clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getAllowedIPKey(zuid));
        MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoKey(zuid));
        // IP data is cached in two places, the whole geo info entry and the IP_LIST field of the
        // v1 hash map. Both must go, or stale allowed IPs remain.
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.USER_AUX,MemCacheConstants.getGeoInfoV1MapKey(zuid),GeoInfo.GeoAttribute.IP_LIST.getKeyName());
    }

    /**
     * The old message is null when there is no earlier version, and then only the new record's
     * keys are cleared. When the zaaid changed, the service keys under the old zaaid are gathered
     * too, so lookups through the old id stop resolving.
     */
    public static void clearCacheForAppAccount(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) message;
        AccountsProto.Account.AppAccount oldaa = (AccountsProto.Account.AppAccount) oldPutMessage;
        MemCacheInternalUtil.clearAppAccount(IAMUtil.getLong(aa.getParent().getZaid()), IAMUtil.getLong(aa.getZaaid()));
        MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalZaaidtoZaidKey(aa.getParent().getZaid()));
        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
        keys.add(MemCacheConstants.getAppAccountByScreenNameKey(IAMUtil.getLong(aa.getParent().getZaid()), aa.getAppName(), aa.getScreenName()));
        keys.add(MemCacheConstants.getAppAccountByScreenNameKey(aa.getServiceType(), IAMUtil.getLong(aa.getParent().getZaid()),aa.getScreenName()));
        keys.add(MemCacheConstants.getZSOIDZAIDKey(aa.getServiceType(), IAMUtil.getLong(aa.getZaaid())));
        if(oldaa!=null)
        {
            keys.add(MemCacheConstants.getAppAccountByScreenNameKey(IAMUtil.getLong(oldaa.getParent().getZaid()), oldaa.getAppName(), oldaa.getScreenName()));
            keys.add(MemCacheConstants.getAppAccountByScreenNameKey(oldaa.getServiceType(), IAMUtil.getLong(oldaa.getParent().getZaid()),oldaa.getScreenName()));
            if(!oldaa.getZaaid().equalsIgnoreCase(aa.getZaaid()))
            {
                // Any failure while fetching the old app account's services is logged and skipped.
                // The remaining keys are still cleared.
                try {
                    AccountsProto.Account.AppAccount.AppAccountService[] appServices = Accounts.getAppAccountServiceURI(oldaa.getParent().getZaid(), oldaa.getZaaid()).GETS();
                    if(appServices!=null)
                    {
                        for(AccountsProto.Account.AppAccount.AppAccountService appserv: appServices)
                        {
                            // The screen-name key for the old service type was already added
                            // above, so it is only added here for other sub-service types.
                            if(appserv.getSubServiceType()!=oldaa.getServiceType())
                            {
                                keys.add(MemCacheConstants.getAppAccountByScreenNameKey(appserv.getSubServiceType(),IAMUtil.getLong(oldaa.getParent().getZaid()),oldaa.getScreenName()));
                            }
                            keys.add(MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(oldaa.getZaaid()), appserv.getAppName()));
                            keys.add(MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(oldaa.getZaaid())));
                            keys.add(MemCacheConstants.getZSOIDOrgTypeKey(IAMUtil.getLong(oldaa.getZaaid())));
                            keys.add(MemCacheConstants.getAppAccountServiceListKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getParent().getZaid())));
                            // SERVICEORG entries are cleared right away for each service. The
                            // APPACCOUNT keys are gathered and cleared in one batch at the end.
                            MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(oldaa.getZaaid())));
                        }
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while clearing appaccount service cache",e);
                }
            }
        }
        // Services of the current zaaid are always fetched. An exception here is logged, and the
        // OAuth tickets and the gathered keys are still cleared.
        try {
            AccountsProto.Account.AppAccount.AppAccountService[] appServices = Accounts.getAppAccountServiceURI(aa.getParent().getZaid(), aa.getZaaid()).GETS();
            if(appServices!=null)
            {
                for(AccountsProto.Account.AppAccount.AppAccountService appserv: appServices)
                {
                    keys.add(MemCacheConstants.getAppAccountByScreenNameKey(appserv.getSubServiceType(),IAMUtil.getLong(aa.getParent().getZaid()),aa.getScreenName()));
                    keys.add(MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(aa.getZaaid()), appserv.getAppName()));
                    keys.add(MemCacheConstants.getZSOIDOrgTypeKey(IAMUtil.getLong(aa.getZaaid())));
                    keys.add(MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getZaaid())));
                    keys.add(MemCacheConstants.getAppAccountServiceListKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getParent().getZaid())));
                    MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getZaaid())));
                }
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while clearing appaccount service cache", e);
        }
        MemCacheInternalUtil.clearOAuthTickets(aa.getZaaid(), null, false, true);
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
    }
    /**
     * Clears the user's per-service caches after a change to user service details.
     */
    public static void clearCacheForUserServiceDetails(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) message;
        AccountsProto.Account.User.UserServiceDetails oldUsd = (AccountsProto.Account.User.UserServiceDetails) oldPutMessage;
        long zuid = IAMUtil.getLong(usd.getParent().getZuid());
        // When there is no old record, or the active flag flipped, the used-accounts list and the
        // zuid-level password hash (identity) key are dropped.
        if(oldUsd==null || usd.getIsActive()!=oldUsd.getIsActive())
        {
            MemCacheInternalUtil.clearUsedUserAccounts(zuid);
            List<MemCacheKey> keys = new ArrayList<>(2);
            keys.add( MemCacheConstants.getPwdHashKey(String.valueOf(zuid)));    // add identity key, which is pwdhash at zuid level
            MemCacheInternalUtil.clear(MemCacheConstants.USER,keys);
        }

        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(10);
        // A non-numeric app id makes Integer.parseInt throw NumberFormatException. That happens
        // after the identity clearing above but before anything in USER_SERVICE or APPACCOUNT is
        // cleared.
        Service newService=Util.SERVICEAPI.getService(Integer.parseInt(usd.getAppId()));
        if(newService!=null)
        {
            keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(usd.getParent().getZaid()), zuid, newService.getServiceName()));
            keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, newService.getServiceName(),AccountsConstants.Environment.PRODUCTION.getasInt()));
            keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, newService.getServiceName()));
            int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(newService.getServiceId()));
            // A result of -1 means no type is mapped, so those keys are skipped. The service-org
            // type and the org type are checked separately, and each adds an unscoped key plus a
            // PRODUCTION-scoped key.
            if(type!=-1)
            {
                keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
            }
            type = ServiceOrgUtil.getOrgType(String.valueOf(newService.getServiceId()));
            if(type!=-1)
            {
                keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
            }
        }
        MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Integer.parseInt(usd.getAppId())));
        // When the app id changed, the default account and org keys of the old service are cleared
        // as well, along with its user-service entry and the used-accounts list.
        if(oldUsd!=null && !usd.getAppId().equalsIgnoreCase(oldUsd.getAppId()))
        {
            Service oldService=Util.SERVICEAPI.getService(Integer.parseInt(oldUsd.getAppId()));
            if(oldService!=null)
            {
                keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(oldUsd.getParent().getZaid()), zuid, oldService.getServiceName()));
                keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, oldService.getServiceName(),AccountsConstants.Environment.PRODUCTION.getasInt()));
                keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, oldService.getServiceName()));
                int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(oldService.getServiceId()));
                if(type!=-1)
                {
                    keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
                }
                type = ServiceOrgUtil.getOrgType(String.valueOf(oldService.getServiceId()));
                if(type!=-1)
                {
                    keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
                }
            }
            MemCacheInternalUtil.clearUsedUserAccounts(zuid);
            MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Integer.parseInt(oldUsd.getAppId())));
        }
        // Tickets are cleared on every call, whatever changed.
        MemCacheInternalUtil.clearAllTickets(usd.getParent().getZaid(), zuid);
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
    }
    /**
     * Clears default app account and service org keys after a user service preference changes.
     */
    public static void clearCacheForUserServicePreference(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.UserServiceDetails.UserServicePreference usd = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) message;
        AccountsProto.Account.User.UserServiceDetails.UserServicePreference oldUsd = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) oldPutMessage;
        long zuid = IAMUtil.getLong(usd.getParent().getZuid());
        // -1 means the preference key does not map to an environment. In that case no keys are
        // gathered, and the final clear runs with an empty list.
        int envID = Util.getFromOrgKey(usd.getPreferenceKey());
        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(45);
        if(envID!=-1) {
            Service newService = Util.SERVICEAPI.getService(Integer.parseInt(usd.getParent().getAppId()));
            if (newService != null) {
                keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(usd.getParent().getZaid()), zuid, newService.getServiceName()));
                keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, newService.getServiceName(), envID));
                keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, newService.getServiceName()));
                int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(usd.getParent().getAppId()));
                if (type != -1) {
                    keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                    // Both the environment-scoped key and the PRODUCTION-scoped key are dropped,
                    // because a default may have been cached under either.
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, envID));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
                }
                type = ServiceOrgUtil.getOrgType(String.valueOf(usd.getParent().getAppId()));
                if (type != -1) {
                    keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, envID));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
                }
            }
        }
        if(oldUsd!=null)
        {
            int oldorgenvID = Util.getFromOrgKey(oldUsd.getPreferenceKey());
            // Old service keys are added only when both preference keys map to an environment and
            // the app id changed. The old keys are scoped to the old environment id.
            if(envID!=-1 && oldorgenvID!=-1 && !usd.getParent().getAppId().equalsIgnoreCase(oldUsd.getParent().getAppId()))
            {
                Service oldService=Util.SERVICEAPI.getService(Integer.parseInt(oldUsd.getParent().getAppId()));
                if(oldService!=null)
                {
                    keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(oldUsd.getParent().getZaid()), zuid, oldService.getServiceName()));
                    keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, oldService.getServiceName(),oldorgenvID));
                    int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(oldUsd.getParent().getAppId()));
                    if(type!=-1)
                    {
                        keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                        keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,oldorgenvID));
                    }
                    type = ServiceOrgUtil.getOrgType(String.valueOf(oldUsd.getParent().getAppId()));
                    if(type!=-1)
                    {
                        keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                        keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,oldorgenvID));
                    }
                }
            }
        }
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
    }

}
