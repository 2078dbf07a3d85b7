package com.zoho.accounts.handler;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.protobuf.Descriptors;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static cache-clearing handlers that react to create, update and delete
 * operations on account-related records by removing the matching entries
 * from the memory cache.
 */
public class CacheHandler {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(
            CacheHandler.class.getName());

    /**
     * Handlers take the operation, the record after it and the record before it. Here the new
     * record must be an OAuth key pair, or the cast throws ClassCastException.
     */
    public static void clearCacheForOAuthKeyPair(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair = (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair) (Object) newPutMessage;
        JWTConstants.OAuthKeyType keyPairType = JWTConstants.OAuthKeyType.getKeyPairType(keyPair.getKeyType());

        // A null key type throws NullPointerException at the switch. Types other than the two
        // handled clear nothing.
        switch (keyPairType) {
            case AgentKeyPair -> {
                MemCacheInternalUtil.clear(MemCacheConstants.CRYPTO,
                        MemCacheConstants.getAgentKeyPairKey(keyPair.getParent().getOauthAppGroupId(), keyPairType.getKeyType()));
            }
            case OAuth -> {
                List<MemCacheKey> keysList = new ArrayList<>();
                String issuerUrl = IAMProxy.getIAMServerURL();
                // The OAuth space group is published under the IAM server URL, and every other
                // group under its own discovery issuer URL. The issuer key must match the one used
                // when the keys were cached.
                if(!keyPair.getParent().getOauthAppGroupId().equals(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID())) {
                    issuerUrl = OIDCConstants.DiscoveryEnum.issuer.getUrl(null, keyPair.getParent().getOauthAppGroupId());
                }
                keysList.add(MemCacheConstants.getJWKIssuerKey(issuerUrl));
                keysList.add(MemCacheConstants.getJWKPublicKeyCacheKey(keyPair.getKeyId()));
                MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, keysList);
                String groupId = keyPair.getParent().getOauthAppGroupId();
                // JWT keys are notified by group id and again by issuer URL, so entries stored
                // under either form are dropped.
                NotificationUtil.clearJWTKeys(groupId);
                JWKeysRegistry.clearCacheForGroupId(groupId);
                NotificationUtil.clearJWTKeys(issuerUrl);
            }
            default -> {
            }
        }
    }

    public static void clearCacheForManagedDevice(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsProto.Account.ManagedDevice device = (AccountsProto.Account.ManagedDevice) (Object) newPutMessage;
        if (meth == Transferer.Method.POST || meth == Transferer.Method.DELETE) {
            // Only POST and DELETE change which devices belong to the account, so only they clear
            // the list key.
            MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getManagedDevicesListKey(device.getParent().getZaid()));
        }
        if (meth == Transferer.Method.PUT || meth == Transferer.Method.DELETE) {
            // A failed decrypt is only logged, so on DELETE the list key and the raw-token key are
            // still cleared.
            try {
                MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getManagedDeviceKey(
                        CryptoUtil.EARDecrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), device.getApiToken(), true)));
            }
            catch (Exception ex) {
                LOGGER.log(java.util.logging.Level.WARNING, "Exception while decrypting mdmToken ", ex);
            }
        }
        if (meth == Transferer.Method.DELETE) {
            // On DELETE the key built from the token exactly as stored is cleared too, alongside
            // the key built from its decrypted form.
            MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getRawManagedDeviceKey(device.getApiToken()));
        }
    }
    public static void clearCacheForManagedDeviceUsers(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsProto.Account.ManagedDevice.ManagedDeviceUsers user = (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers) (Object) newPutMessage;
        // Any failure in decrypting the parent device token is logged and nothing is cleared.
        try {
            MemCacheKey key = MemCacheConstants.getManagedDeviceKey(
                    CryptoUtil.EARDecrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), user.getParent().getApiToken(), true));
            MemCacheInternalUtil.clear(MemCacheConstants.ORG, key);
        }
        catch (Exception ex) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while decrypting mdmToken ", ex);
        }
    }

     public static void clearCacheForServiceOrgTempAccess(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp = (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess) newPutMessage;
        // The zsoid string is converted to a long to build the temp access key.
        MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiecTempAccessKey(temp.getSubOrgType(), IAMUtil.getLong(temp.getZsoid())));
    }

    public static void clearCacheForRebrand(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsProto.Account.AppAccount.Rebrand rebrand = (AccountsProto.Account.AppAccount.Rebrand) newPutMessage;
        MemCacheInternalUtil.clear(MemCacheConstants.CLIENT,
                MemCacheConstants.getAppAccountRebrandKey(rebrand.getParent().getZaaid(), rebrand.getRebrandAttributeKey()));
    }

    public static void clearCacheForServiceOrgProductionZSOID(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID prodZSOID = (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID) (Object) newPutMessage;
        AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(prodZSOID.getParent().getOrgType(), true, true, true);
        List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
        long zsoid = IAMUtil.getLong(prodZSOID.getProductionZsoid());
        // A null or empty child type list clears nothing. Otherwise one sub-zsoid key is cleared
        // per child org type, all for the production zsoid.
        if (types != null && !types.isEmpty()) {
            List<MemCacheKey> keys = new ArrayList<>(types.size());
            for (AccountsConstants.OrgType type : types) {
                keys.add(MemCacheConstants.getServiceOrgSubZsoidsKey(type.getType(), zsoid));
            }
            MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
        }
    }

    public static void clearCacheForOIDCApp(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp) (Object) newPutMessage;
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getOIDCAppKey(oidcApp.getParent().getZaaid(), oidcApp.getParent().getAppId()));
    }

    public static void clearCacheForServiceOrgConfiguration(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) newPutMessage;
        int orgType = conf.getParent().getSubOrgType();
        String zsoid = conf.getParent().getZsoid();
        String configName = conf.getConfigName();
        List<MemCacheKey> keys = new ArrayList<>();
        // The configuration's own key is always cleared. The service org key is added only when
        // the config name matches an entry flagged as required in the VO.
        keys.add(MemCacheConstants.getAppAccountConfigurationKey(orgType, zsoid, configName));
        for(AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
            if(appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName())) {
               keys.add(MemCacheConstants.getServiceOrgKey(conf.getParent().getSubOrgType(),IAMUtil.getLong(conf.getParent().getZsoid())));
			   // Stops at the first match so the service org key is added at most once.
			   break;
            }
        }
        MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
    }

    public static void clearCacheForSigninPreference(Transferer.Method meth, Message newPutMessage, Message oldPutMessge) {
        AccountsProto.Account.User.SigninPreference preference = (AccountsProto.Account.User.SigninPreference) newPutMessage;
        String zaid = preference.getParent().getZaid();
        MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
    }

    public static void clearCacheForUserDevice(Transferer.Method meth, Message newPutMessage, Message oldPutMessge) {
        AccountsProto.Account.User.UserDevice device = (AccountsProto.Account.User.UserDevice) newPutMessage;
        // The previous record is read on PUT, and on DELETE by the MFA check below, so it must be
        // non-null for those methods.
        AccountsProto.Account.User.UserDevice old_device = (AccountsProto.Account.User.UserDevice) oldPutMessge;
        String zaid = device.getParent().getZaid();
        if (meth == Transferer.Method.PUT) {
            // Both flags are true when the old and new values are equal, so the org key below is
            // cleared on a PUT only when the preference option or the bio type differs.
            boolean is_pref_changed = device.getPrefOption() == old_device.getPrefOption();
            boolean is_bio_changed = device.getBioType() == old_device.getBioType();
            if (!is_pref_changed || !is_bio_changed) {
                MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
            }

        }
        else {
            MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
        }
        // The user's device list is cleared on every method, whether or not the org key was.
        MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserDevicesList(device.getParent().getZuid()));

        // Only deleting a device whose stored mode is MFA also clears the RADIUS auth status map
        // for that user.
        if(Transferer.Method.DELETE == meth && AccountsInternalConst.DeviceAuthMode.mfa.getIntValue() == old_device.getMode()) {
            MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusUserAuthStatusMapKey(device.getParent().getZuid()));
        }
    }

    public static void clearGroupSyncServicesCache(Transferer.Method meth, Message newPutMessge, Message oldPutMessage) {
        AccountsProto.Account.Group.GroupSyncServices grpSync = (AccountsProto.Account.Group.GroupSyncServices) newPutMessge;
		if(meth==Transferer.Method.POST){
			MemCacheInternalUtil.clearGroupSyncServicesCache(grpSync);
		}
		// POST clears by the new record, while PUT and DELETE clear by the record as it stood
		// before the change.
		grpSync = (AccountsProto.Account.Group.GroupSyncServices) oldPutMessage;
        if (meth == Transferer.Method.PUT || meth == Transferer.Method.DELETE) {
            MemCacheInternalUtil.clearGroupSyncServicesCache(grpSync);
        }
    }

    /**
     * Returns false as soon as one listed column differs between the two messages. It returns true
     * when every listed column is equal, when the list is empty, or when the messages are of
     * different classes, since no column is compared then. A null message throws
     * NullPointerException.
     */
    public static boolean isMinimalClearance(Message messagea, Message messageb, List<Descriptors.FieldDescriptor> columnNames) {
        if (messagea.getClass().equals(messageb.getClass())) {
            for (Descriptors.FieldDescriptor column : columnNames) {
                if (!messagea.getField(column).equals(messageb.getField(column))) {
                    LOGGER.log(Level.INFO, "{0} column of {1} table got changed, List key should be cleared" , new Object[]{column,messagea.getDescriptorForType().getName()});
                    return false;
                }
            }
        }
        LOGGER.log(Level.INFO, "Minimal Clearance only {0}" , new Object[]{messageb.getDescriptorForType().getName()});
        return true;
    }

    public static void clearCacheForAccountScheduleDetails(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.AccountScheduleDetails schDetails = (AccountsProto.Account.AccountScheduleDetails) mess;
        MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalScheduledJobsDataKey(schDetails.getJobid()));
    }

    public static void clearCacheForRoutingPolicy(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.RoutingPolicy policy = (AccountsProto.Account.RoutingPolicy) mess;
        // Sized for the most keys this method adds, two on a PUT.
        List<MemCacheKey> keyList = new ArrayList<>(2);
        // Only a PUT drops the modified-time key from the routing policy cache and removes the
        // rou_pol field from the hash at that key in the conditional policy cache.
        if(met == Transferer.Method.PUT){
            keyList.add(MemCacheConstants.getAuthPolicyModifiedTimeKey(policy.getParent().getZaid()));
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(policy.getParent().getZaid()), "rou_pol");
        }
        keyList.add(MemCacheConstants.getRoutingPolicyKey(policy.getParent().getZaid(), policy.getPolicyId()));
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keyList);
    }

    public static void clearCacheForRoutingPolicyMode(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.RoutingPolicy.RoutingPolicyMode policyMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) mess;
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(policyMode.getParent().getZaid(), policyMode.getParent().getPolicyId()));
    }

    public static void clearCacheForRoutingPolicyUser(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser = (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser) mess;
        List<MemCacheKey> keyList = new ArrayList<>(2);
        // zid type 2 refers to a group; clear the priority key of each member
        if (policyUser.getZidType() == 2 ) {
            try {
                // A failed member lookup is logged and no member priority keys are cleared, but
                // the two user-list keys below are still cleared. A null member list is treated
                // the same as an empty one.
                List<com.adventnet.iam.GroupMember> members = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(policyUser.getZid()));
                if(members!=null) {
                    for (GroupMember member : members) {
                        keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(String.valueOf(member.getZUID())));
                    }
                }
            }
            catch (Exception ex) {
                java.util.logging.Logger.getLogger(CacheHandler.class.getName()).log(java.util.logging.Level.WARNING, "Exception while routingpolicy user cache ", ex);
            }
        }
        else {
            keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(policyUser.getZid()));
        }
        keyList.add(MemCacheConstants.getRoutingPolicyUserListKey(policyUser.getParent().getZaid(), policyUser.getParent().getPolicyId()));
        keyList.add(MemCacheConstants.getPolicyUserListKey(policyUser.getParent().getZaid(), policyUser.getParent().getPolicyId(), PolicyUser.UserType.ROUTING_POLICY_USER));
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyList);
    }

    public static void clearCacheForSAMLAuthentication(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.SAMLAuthentication samlAuth = (AccountsProto.Account.SAMLAuthentication) mess;
        List<MemCacheKey> keys = new ArrayList<>(2);
        keys.add(MemCacheConstants.getSAMLAuthenticationKey(samlAuth.getParent().getZaid(), samlAuth.getSamlId()));
        keys.add(MemCacheConstants.getIdentityProviderKey(samlAuth.getParent().getZaid()));
        // The list key is cleared for POST and DELETE only; a PUT leaves the cached list in place.
        if(met != Transferer.Method.PUT) {
            keys.add(MemCacheConstants.getSAMLAuthenticationListKey(samlAuth.getParent().getZaid()));
        }
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keys);
        // The org-level SAML key is cleared on every method, separately from the routing policy
        // keys.
        MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(samlAuth.getParent().getZaid(), "saml"));
    }

    public static void clearCacheForSAMLReqParam(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.SAMLAuthentication.SAMLReqParam reqParam = (AccountsProto.Account.SAMLAuthentication.SAMLReqParam) mess;
        // The request parameter key is built with the SAML primary mode and the parent SAML id.
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(reqParam.getParent().getZaid(), AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode(), reqParam.getParent().getSamlId()));
    }

    public static void clearCacheForSAMLAttribute(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.SAMLAuthentication.SAMLAttribute attr = (AccountsProto.Account.SAMLAuthentication.SAMLAttribute) mess;
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAttributeKey(attr.getParent().getZaid(), attr.getParent().getSamlId()));
        MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(attr.getParent().getZaid(), "saml"));
    }

    public static void clearCacheForJWTAuthentication(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.JWTAuthentication jwtAuth = (AccountsProto.Account.JWTAuthentication) mess;
        List<MemCacheKey> keys = new ArrayList<>(2);
        keys.add(MemCacheConstants.getJWTAuthenticationKey(jwtAuth.getParent().getZaid(), jwtAuth.getJwtId()));
        keys.add(MemCacheConstants.getIdentityProviderKey(jwtAuth.getParent().getZaid()));
        // As with SAML, a PUT keeps the cached JWT authentication list.
        if(met != Transferer.Method.PUT) {
            keys.add(MemCacheConstants.getJWTAuthenticationListKey(jwtAuth.getParent().getZaid()));
        }
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keys);
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTKey(jwtAuth.getParent().getZaid(), "saml"));
    }

    public static void clearCacheForJWTReqParam(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.JWTAuthentication.JWTReqParam reqParam = (AccountsProto.Account.JWTAuthentication.JWTReqParam) mess;
        // The request parameter key is built with the JWT primary mode and the parent JWT id.
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(reqParam.getParent().getZaid(), AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode(), reqParam.getParent().getJwtId()));
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTParamsKey(reqParam.getParent().getZaid(), "saml"));
    }

    public static void clearCacheForOIDCAuthentication(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.OIDCAuthentication oidcAuth = (AccountsProto.Account.OIDCAuthentication) mess;
        List<MemCacheKey> keys = new ArrayList<>(2);
        keys.add(MemCacheConstants.getOIDCAuthenticationKey(oidcAuth.getParent().getZaid(), oidcAuth.getOidcId()));
        keys.add(MemCacheConstants.getIdentityProviderKey(oidcAuth.getParent().getZaid()));
        // As with SAML and JWT, a PUT keeps the cached OIDC authentication list.
        if(met != Transferer.Method.PUT) {
            keys.add(MemCacheConstants.getOIDCAuthenticationListKey(oidcAuth.getParent().getZaid()));
        }
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keys);
    }

    public static void clearCacheForOIDCAttribute(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.OIDCAuthentication.OIDCAttribute oidcAttr = (AccountsProto.Account.OIDCAuthentication.OIDCAttribute) mess;
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAttributesKey(oidcAttr.getParent().getZaid(), oidcAttr.getParent().getOidcId()));
    }
}
