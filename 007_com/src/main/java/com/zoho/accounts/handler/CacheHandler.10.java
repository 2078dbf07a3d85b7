package com.zoho.accounts.handler;

import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.MultiDCPolicy;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each handler casts object to one fixed proto type, so a message of another type fails with
 * ClassCastException before any key is cleared.
 */
public class CacheHandler {
    private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());
    public static void clearCacheForConditionalPolicy(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.ConditionalPolicy c_policy = (AccountsProto.Account.ConditionalPolicy)object;
        List<MemCacheKey> keyLst = new ArrayList(2);

        // Only a PUT also drops the account's auth-policy modified-time key. The "con_pol" field
        // is also removed from the hash map under that same key.
        if(ofType == Transferer.Method.PUT){
            keyLst.add(MemCacheConstants.getAuthPolicyModifiedTimeKey(c_policy.getParent().getZaid()));
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(c_policy.getParent().getZaid()),"con_pol");
        }
        // The per-condition key is cleared for every method, not only PUT.
        keyLst.add(MemCacheConstants.getConditionalPolicyKey(c_policy.getParent().getZaid(),c_policy.getConditionId()));

        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyLst);
    }

    public static void clearCacheForConditionalUser(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.ConditionalPolicy.ConditionalUser conditionalUser = (AccountsProto.Account.ConditionalPolicy.ConditionalUser) object;
        List<MemCacheKey> keyLst = new ArrayList<>(2);
        List<MemCacheKey> userkeyLst = new ArrayList<>(2); 
	
	// A zidType of 2 is handled as a group id: every member's allowed-condition, mail-client and
	// TFA keys are cleared, because one group row governs many users.
	if (conditionalUser.getZidType() == 2) { 
	     try {
                List<GroupMember> groupMemberList = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(conditionalUser.getZid()));
                
                if (groupMemberList != null) {
                    for (GroupMember member : groupMemberList) {
                        keyLst.add(MemCacheConstants.getAllowedConditionListKey(String.valueOf(member.getZUID())));
                        userkeyLst.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(member.getZUID())));
			userkeyLst.add(MemCacheConstants.getIsTFAEnabledV1Key(String.valueOf(member.getZUID())));
                    }
                }
            } catch (Exception ex) {
                // A failed group lookup is logged and swallowed, so the member keys are skipped
                // but the policy-level user lists below are still cleared.
                Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while routingpolicy user cache ", ex);
            }
	}else{
	        keyLst.add(MemCacheConstants.getAllowedConditionListKey(conditionalUser.getZid()));
		userkeyLst.addAll(MemCacheInternalUtil.getMailClientKeys(conditionalUser.getZid()));
		userkeyLst.add(MemCacheConstants.getIsTFAEnabledV1Key(conditionalUser.getZid()));
	}
        // These two list keys are cleared on every path, including after a failed or null group
        // lookup, so the policy's user lists never outlive a membership change.
        keyLst.add(MemCacheConstants.getConditionalPolicyUserListKey(conditionalUser.getParent().getZaid(), conditionalUser.getParent().getConditionId()));
        keyLst.add(MemCacheConstants.getPolicyUserListKey(conditionalUser.getParent().getZaid(), conditionalUser.getParent().getConditionId(), PolicyUser.UserType.CONDITIONAL_ACCESS_USER));

        // The two lists belong to different cache pools, CONDITIONAL_POLICY and USER, so they are
        // cleared separately rather than merged.
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyLst);
	MemCacheInternalUtil.clear(MemCacheConstants.USER, userkeyLst);
    }

    public static void clearCacheForConditionalAccess(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.ConditionalPolicy.ConditionalAccess conditionalAccess = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) object;
        List<MemCacheKey> keyLst = new ArrayList<>(2);

	keyLst.add(MemCacheConstants.getConditionalPolicyKey(conditionalAccess.getParent().getZaid(),conditionalAccess.getParent().getConditionId()));
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyLst);
        // Access rules live inside the parent condition's cached entry, so that entry is cleared,
        // keyed by the parent's condition id.
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(conditionalAccess.getParent().getZaid()), "con_pol");
    }

    public static void clearCacheForIpAddress(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.IpAddress ipAddress = (AccountsProto.Account.IpAddress) object;
        List<MemCacheKey> keyLst = new ArrayList<>(2);

        keyLst.add(MemCacheConstants.getIPAddressKey(ipAddress.getParent().getZaid(),String.valueOf(ipAddress.getIpId())));
        // A PUT clears only this entry's key, while other methods also clear the account's IP list
        // key.
        if(ofType != Transferer.Method.PUT){
            keyLst.add(MemCacheConstants.getIPAddressListKey(ipAddress.getParent().getZaid()));
        }
        // The "con_pol" field is removed for every method, and before the key list is cleared.
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(ipAddress.getParent().getZaid()), "con_pol");
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyLst);
    }

    public static void clearCacheForGeoLocation(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.User.GeoLocation geoLocation = (AccountsProto.Account.User.GeoLocation) object;
	String zuid=geoLocation.getParent().getZuid();
	MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoKey(zuid));
	// Only the GEO_LIST field is removed from the v1 geo map. Other fields in that map are kept.
	MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(zuid), GeoInfo.GeoAttribute.GEO_LIST.getKeyName());
	// The geo-fencing status map is cleared whole, not field by field.
	MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX, MemCacheConstants.getUserGeoFencingStatusMapKey(zuid));
    }

    public static void clearCacheForAppAccountInvitationTemplate(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate appAccountInvitationTemplate = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate) object;
        String entityID = appAccountInvitationTemplate.getParent().getZaaid();
        int orgType = appAccountInvitationTemplate.getParent().getSubServiceType();

        MemCacheInternalUtil.clear(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, entityID, appAccountInvitationTemplate.getTemplateId()));

        // Only non-PUT methods clear the template list key. A PUT clears just the single template
        // key.
        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.clear(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType, entityID));
        }

    }
     /**
      * This uses the same key builders as the app-account variant. The key is told apart only by
      * orgType and the service org id used as entityID.
      */
     public static void clearCacheForServiceOrgInvitationTemplate(Transferer.Method ofType, Message object, Message putObj) {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate serviceOrgInvitationTemplate = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate) object;
        String entityID = serviceOrgInvitationTemplate.getParent().getZsoid();
        int orgType = serviceOrgInvitationTemplate.getParent().getSubOrgType();

        MemCacheInternalUtil.clear(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, entityID, serviceOrgInvitationTemplate.getTemplateId()));

        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.clear(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType, entityID));
        }

    }

    /**
     * A change to the group clears only the parent user's TOTP last-modified-time key.
     */
    public static void clearCacheForUserTPSecretGroup(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.User.UserTPSecretGroup userTPSecretGroup = (AccountsProto.Account.User.UserTPSecretGroup) object;
        String zuid = userTPSecretGroup.getParent().getZuid();
        
        MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX,MemCacheConstants.getTOTPLastModifiedTimeKey(zuid));
    }

    /**
     * A secret key change clears the same TOTP key as its group, keyed by the grandparent user's
     * zuid.
     */
    public static void clearCacheForUserThirdPartySecretKeys(Transferer.Method oftype,Message object,Message putObj){
        AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys userTPSecretKeys = (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys) object;
	String zuid = userTPSecretKeys.getParent().getZuid();

	MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX, MemCacheConstants.getTOTPLastModifiedTimeKey(zuid));         
    }

    public static void clearCacheForUserCustomField(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.User.UserCustomField userCustomField = (AccountsProto.Account.User.UserCustomField) object;
        String zuid = userCustomField.getParent().getZuid();

        MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserCustomFieldsKey(zuid));
    }

    public static void clearCacheForUserMultiDCInfo(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.User.UserMultiDCInfo userMultiDCInfo = (AccountsProto.Account.User.UserMultiDCInfo) object;
        String zuid = userMultiDCInfo.getParent().getZuid();
        
        MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserMultiDCInfoListKey(zuid));
    }

    public static void clearCacheForRadiusClient(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusClient radiusClient = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient) object;

        String zaaid = radiusClient.getParent().getZaaid();
        int orgType = radiusClient.getParent().getSubServiceType();

        //Removing client cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusClientKey(orgType, zaaid, String.valueOf(radiusClient.getRadiusId())));

        // Only non-PUT methods remove the CLIENT field from the radius map. Every method removes
        // the CLIENT modified-time field below.
        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.CLIENT.getKeyName());
        }

        //Remove from modified time Map
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.CLIENT.getModifiedTimeKey());

    }

    /**
     * An IP belongs to its parent client, so the parent's client key and the CLIENT modified-time
     * field are cleared, keyed by the parent's radius id. The radius map is left as is.
     */
    public static void clearCacheForRadiusClientIP(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP radiusClientIP = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP) object;

        String zaaid = radiusClientIP.getParent().getZaaid();
        int orgType = radiusClientIP.getParent().getSubServiceType();

        //Removing client cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusClientKey(orgType, zaaid, String.valueOf(radiusClientIP.getParent().getRadiusId())));

        //Remove from modified time Map
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.CLIENT.getModifiedTimeKey());

    }

    public static void clearCacheForRadiusClientInfo(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo radiusClientInfo = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo) object;

        String zaaid = radiusClientInfo.getParent().getZaaid();
        int orgType = radiusClientInfo.getParent().getSubServiceType();

        // Only the last-accessed-time field for this client's radius id is removed. The client
        // entry itself stays cached.
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusClientLastAccessedTimeKey(orgType, zaaid), String.valueOf(radiusClientInfo.getParent().getRadiusId()));

    }

    public static void clearCacheForRadiusSSID(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID radiusClientSSID = (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID) object;

        String zaaid = radiusClientSSID.getParent().getZaaid();
        int orgType = radiusClientSSID.getParent().getSubServiceType();

        //Removing ssid cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusSSIDKey(orgType, zaaid, String.valueOf(radiusClientSSID.getSsidId())));

        // As with clients, only non-PUT methods drop the SSID field from the radius map.
        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.SSID.getKeyName());
        }

        //Remove from modified time Map
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.SSID.getModifiedTimeKey());
    }

    public static void clearCacheForRadiusPolicy(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy radiusPolicy = (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy) object;

        String zaaid = radiusPolicy.getParent().getZaaid();
        int orgType = radiusPolicy.getParent().getSubServiceType();

        //Removing radius policy cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyKey(orgType, zaaid, String.valueOf(radiusPolicy.getRadiusPolicyId())));

        // Only non-PUT methods drop the POLICY field from the radius map. The policy's
        // modified-time field is removed for every method.
        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.POLICY.getKeyName());
        }

        //Remove from modified time Map
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.POLICY.getModifiedTimeKey());

    }

    public static void clearCacheForRadiusReplyAttribute(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute replyAttribute = (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute) object;
        String zaaid = replyAttribute.getParent().getZaaid();
        int orgType = replyAttribute.getParent().getSubServiceType();
        // Reply attributes are cached per radius policy, so the parent policy's id forms the key.
        String policyID = String.valueOf(replyAttribute.getParent().getRadiusPolicyId());

        //Removing radius reply attributes cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusReplyAttributesKey(orgType, zaaid, policyID));
    }

    public static void clearCacheForRadiusMember(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember policyMember = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember) object;
        String zaaid = policyMember.getParent().getZaaid();
        int orgType = policyMember.getParent().getSubServiceType();
        String entityIdentifier = String.valueOf(policyMember.getParent().getRadiusId());
        clearCacheForRadiusEntityMember(orgType, zaaid, entityIdentifier, policyMember.getZidType(), policyMember.getZid(), RadiusUtil.RadiusEntity.CLIENT);
    }

    public static void clearCacheForRadiusSSIDMember(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember policyMember = (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember) object;
        String zaaid = policyMember.getParent().getZaaid();
        int orgType = policyMember.getParent().getSubServiceType();
        String entityIdentifier = String.valueOf(policyMember.getParent().getSsidId());
        clearCacheForRadiusEntityMember(orgType, zaaid, entityIdentifier, policyMember.getZidType(), policyMember.getZid(), RadiusUtil.RadiusEntity.SSID);
    }

    public static void clearCacheForRadiusPolicyMember(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember policyMember = (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember) object;
        String zaaid = policyMember.getParent().getZaaid();
        int orgType = policyMember.getParent().getSubServiceType();
        String entityIdentifier = String.valueOf(policyMember.getParent().getRadiusPolicyId());
        clearCacheForRadiusEntityMember(orgType, zaaid, entityIdentifier, policyMember.getZidType(), policyMember.getZid(), RadiusUtil.RadiusEntity.POLICY);
    }

    public static void clearCacheForRadiusEntityMember(int orgType, String zaaid, String entityIdentifier, int zidType, String zid, RadiusUtil.RadiusEntity entityType) {

        List<MemCacheKey> keyList = new ArrayList(2);
        
        // Group members are expanded here as in clearCacheForConditionalUser, but the group check
        // uses AccountsConstants.ZidTypes.GROUP instead of a literal.
        if(zidType == AccountsConstants.ZidTypes.GROUP.getType()){
            try {
                List<GroupMember> groupMemberList = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(zid));
                if (groupMemberList != null) {
                    for (GroupMember member : groupMemberList) {
                        keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(String.valueOf(member.getZUID()), entityType));
                    }
                }
            } catch (Exception ex) {
                // On failure the per-user priority keys are skipped, yet the entity's member key
                // below is still cleared.
                LOGGER.log(Level.WARNING, "!!!Exception while clearing radius member user cache for entityType : "+entityType.name(), ex);
            }
        }else{
            keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(zid, entityType));
        }
        
        // Each caller passes a different id as entityIdentifier: the client's radius id, the SSID
        // id, or the radius policy id.
        keyList.add(MemCacheConstants.getRadiusMemberKey(orgType, zaaid, entityIdentifier, entityType));
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, keyList);
    }

    public static void clearCacheForUserSecretKey(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.User.UserSecretKey secretKey = (AccountsProto.Account.User.UserSecretKey) object;
        String zuid = secretKey.getParent().getZuid();

        // A secret key change drops the user's whole radius auth status map in the DIRECTORY pool.
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusUserAuthStatusMapKey(String.valueOf(zuid)));

    }

    public static void clearCacheForMultiDCPolicy(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.MultiDCPolicy multiDCPolicy = (AccountsProto.Account.MultiDCPolicy) (Object) object;
        String zoid = multiDCPolicy.getParent().getZaid();
        // Both the invite and join policy keys are cleared for the account, whatever type this
        // record holds.
        MemCacheInternalUtil.clear(MemCacheConstants.MULTIDC_POLICY, MemCacheConstants.getMultiDCPolicyKey(zoid, MultiDCPolicy.MultiDCPolicyType.INVITE_POLICY.getValue()));
        MemCacheInternalUtil.clear(MemCacheConstants.MULTIDC_POLICY, MemCacheConstants.getMultiDCPolicyKey(zoid, MultiDCPolicy.MultiDCPolicyType.JOIN_POLICY.getValue()));

    }
}
