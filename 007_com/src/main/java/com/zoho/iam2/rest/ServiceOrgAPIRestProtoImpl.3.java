package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the service-org API over RestProtoUtil calls on Accounts URIs. Org and member lookups
 * inside it go through Util.serviceOrgAPI rather than direct calls on this object.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

    /**
     * Resolves the domain to its zsoid first. An unknown domain returns null and no org lookup is
     * made.
     */
    public ServiceOrg getServiceOrg(int orgType, String domain) throws IAMException {
        ServiceOrgDomain sod = Util.serviceOrgAPI.getDomain(orgType, domain);
        if (sod == null) {
            return null;
        }
        return Util.serviceOrgAPI.getServiceOrg(orgType, sod.getZSOID());  
    }

    @Override
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid, int environment) throws IAMException {
        // A zuid of -1 returns null before any remote call.
        if (zuid == -1) {
            return null;
        }
        String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
        String appID = ServiceOrgUtil.getServiceAppID(orgType);
        String zsoid = null;

        // Only production with "default.servicedetails.migrated" set to "true" reads the default
        // app account from the user's service details. Every other case, including production
        // before migration, reads the preference stored under the environment-specific key.
        if ((environment == AccountsConstants.Environment.PRODUCTION.getasInt()) && "true".equals((AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")))) {   //No I18N
            AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid), appID));
            // A missing or invalid value leaves zsoid null, so the method returns null instead of
            // failing.
            if (usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
                zsoid = usd.getDefaultAppAccount();
            }
        } else {
            String key = Util.getDefaultOrgKey(environment);
            AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key));
            if (pref != null && Util.isValid(pref.getPreferenceValue())) {
                zsoid = pref.getPreferenceValue();      
            }
        }
        if (zsoid != null) {
            return Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));  
        }
        return null;
    }
    
    @Override
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid) throws IAMException {
        // This overload always means the production environment.
        return Util.serviceOrgAPI.getDefaultServiceOrg(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
    }
    
    public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException {
        // A zaid of -1 returns null without a remote call.
        if (zaid == -1) {
            return null;
        }
        // The converted org type goes first in the URI, and the caller's orgType is still passed
        // alongside it.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);        
        Criteria criteria  = new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, Long.valueOf(zaid));
        
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
        return ProtoToZliteUtil.toServiceOrg(serviceOrg);                
    }
    
    public VOMap<List<Long>> getZSOIDs(int orgType, Long[] zuids) throws IAMException {
        // Null or empty input returns null, not an empty map.
        if (zuids == null || zuids.length < 1) {
            return null;
        }
        // At most 1000 zuids per call. Larger arrays fail with U122 before any request.
        if (zuids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);     
        Criteria criteria  = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids);
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members =    //No I18N
                (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgMemberURI(orgOrgType, "_@DOUBLE_SLASH@", orgType).getQueryString().setCriteria(criteria).build());
        
        // A null response yields null, while a response with no members yields an empty map.
        if (members == null) {
            return null;
        }
        // Keys are the zuid strings from the response, not the Long inputs. A user in several orgs
        // gets one list holding each parent zsoid, in response order.
        VOMap<List<Long>> voMap = new VOMap<>();      
                                
        for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members) {
            String zuid = member.getZuid();
            List<Long> zsoids = voMap.get(zuid);            
            if (zsoids == null) {
                zsoids = new ArrayList<>();                
                voMap.put(zuid, zsoids);
            }                                  
            zsoids.add(IAMUtil.getLong(member.getParent().getZsoid()));                              
        }
        return voMap;
    }

    @Override
    public boolean addMember(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
        // Defaults addToUser to true.
        return addMember(orgType, zsoid, zuid, userRole, true);
    }

    public boolean addMember(int orgType, long zsoid, long zuid, int userRole, boolean addToUser) throws IAMException {

        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        // A missing org fails with SORG108 and a disabled one with SORG111, both before the user
        // is validated.
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        Util.getValidatedUser(String.valueOf(zuid));
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
        memberB.setZuid(String.valueOf(zuid)).setUserRole(userRole);
        
        // When canAddMember allows it, the member is posted directly with addToUser sent as
        // "add_member_to_user". Otherwise checkAndAddMember handles it and receives the same
        // addToUser.
        if (canAddMember(serviceOrg)) {                   
            RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", addToUser), memberB.build());   //No I18N
            return true;
        } else {
            return checkAndAddMember(orgType, serviceOrg, new ServiceOrgMember(zuid, userRole), addToUser); 
        }
    }    
    
    @Override
    public boolean addMember(int orgType, long zsoid, ServiceOrgMember member) throws IAMException {
        
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        
        // The org is checked before the member, so a missing org reports SORG108 even when member
        // is null.
        if (member == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG103);
        }
        Util.getValidatedUser(member.getZuid());
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
        // The member's user status is sent as the isActive field.
        memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
        
        // Zarids are sent only when custom roles are enabled for the org type, and are otherwise
        // dropped. One invalid zarid throws AA105 before anything is posted.
        if (member.hasZarids() && ServiceOrgUtil.isSorgCustomRoleEnabled(orgType)) {
            for (String zarid : member.getZarids()) {
                if (!ServiceOrgUtil.isValidRoleForSorg(orgType, zarid)) {
                    throw new IAMException(IAMException.IAMErrorCode.AA105); 
                }
                memberB.addServiceOrgMemberRole(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid));
            }
        }
        // -1 means unset, so the field is left out of the proto.
        if(member.getUserRole() != -1){
        	memberB.setUserRole(member.getUserRole());
        }
        if(member.getUserType() != -1){
        	memberB.setUserType(member.getUserType());
        }
        
        // The thread-local must equal the string "true" to skip the canAddMember check.
        boolean ignoreCheck = Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("IGNORE_CONVERT_CHECK"));     //No I18N
        if (ignoreCheck || canAddMember(serviceOrg)) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);        
            // Unlike the zuid overload, this POST carries no "add_member_to_user" attribute, and
            // the fallback always passes true.
            RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType), memberB.build());
            return true;
        } else {
            return checkAndAddMember(orgType, serviceOrg, member, true);
        }
    }
    
    public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
        return addMembers(orgType, zsoid, members, true);
    }
    
    public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members, boolean addToUser) throws IAMException {
        
        // A null or empty list returns false without fetching the org.
        if (IAMUtil.isValidCollection(members)) {
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);        
            validateServiceOrgStatus(serviceOrg);
       
            if (!canAddMember(serviceOrg)) {
                return checkAndAddMembers(orgType, serviceOrg, members, addToUser);
            }

            List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);

            // Returns false when conversion yields no member protos.
            if (IAMUtil.isValidCollection(newMembersList)) {
                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", addToUser), newMembersList.toArray(new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[newMembersList.size()])); //No I18N
                return true;
            }
        }
        return false;
    }
    
    public boolean updateMemberRole(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
        return updateMembersRole(orgType, zsoid, new Long[]{zuid}, userRole);
    }
    
    public boolean updateMembersRole(int orgType, long zsoid, Long[] zuids, int userRole) throws IAMException { 

        // At most 500 zuids per call. zuids must be non-null, since its length is read first.
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        
        // Spam-filtered zuids are dropped. If none remain, nothing is sent and false is returned.
        ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
        
        if (IAMUtil.isValidCollection(filteredZuids)) {
            
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

            AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType);
            uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, filteredZuids.toArray()));
            RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserRole(userRole).build());
            return true;
        }
        return false;
    }

    @Override
    public boolean updateMemberStatus(int orgType, long zsoid, long zuid, boolean active) throws IAMException {
        // true maps to status 1 and false to 0.
        return updateMemberStatus(orgType, zsoid, zuid, active ? 1 : 0);
    }

    @Override
    public boolean updateMemberStatus(int orgType, long zsoid, long zuid, int status) throws IAMException {

        // Status 3 is refused with false unless member retention is allowed, and this check runs
        // before the org lookup.
        if (status == 3 && !Util.isMemberRetentionAllowed(orgType)) {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        // Only existence is checked here. Status changes are not blocked for a disabled org.
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // Only activation (status 1) is spam-filtered. A filtered-out zuid returns false without a
        // request.
        if (status == 1 && !IAMUtil.isValidCollection(Util.getSpamFilteredZuids(new Long[]{zuid}))) {
                return false;
        }
        
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

        AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid);
        RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
        return true;
    }

    public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, boolean active) throws IAMException {
        return updateMembersStatus(orgType, zsoid, zuids, active ? 1 : 0);
    }

    public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, int status) throws IAMException {

        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        if (status == 3 && !Util.isMemberRetentionAllowed(orgType)) {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        
        AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType);
        // Only activation filters the zuids. Any other status is applied to every given zuid.
        if (status == 1) {
            ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
            if (!IAMUtil.isValidCollection(filteredZuids)) {
                return false;
            }             
            uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, filteredZuids.toArray()));             
        } else {
            uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids));   
        }        
        RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
        return true;
    }

    @Override
    public boolean updateMemberType(int orgType, long zsoid, long zuid, int type) throws IAMException {
        return updateMembersType(orgType, zsoid, new Long[]{zuid}, type);
    }

    public boolean updateMembersType(int orgType, long zsoid, Long[] zuids, int type) throws IAMException {
        // Type updates always spam-filter, whatever the type value.
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);        
        if (!IAMUtil.isValidCollection(filteredZuids)) {      
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType);
        uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, filteredZuids.toArray()));
        RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserType(type).build());
        return true;
    }

    @Override
    public boolean deleteMember(int orgType, long zsoid, long zuid) throws IAMException {   
                
        // Deletion checks only that the org exists, not that it is enabled. The DELETE result is
        // returned as is.
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid));
    }
    
    public boolean deleteMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {     
        
        // Null or empty input returns false. Unlike the updates, no size limit is applied.
        if (zuids == null || zuids.length < 1) {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                        
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids)).build());
    }        
    @Override
    public boolean isMember(int orgType, long zsoid, long zuid) throws IAMException {    
        // True only when getMember returns a non-null member.
        return Util.serviceOrgAPI.getMember(orgType, zsoid, zuid) != null;
    }

    @Override
    public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException {
        // orgType -1 or an invalid zsoid or zuid returns null before any remote call.
        if (orgType == -1 || !IAMUtil.isValidZid(zsoid) || !IAMUtil.isValidZid(zuid)) {
            return null;
        }
        OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType,zuid);
        
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);    
        return ProtoToZliteUtil.toServiceOrgMember((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)        
                RestProtoUtil.GET(AppModelUtil.getServiceOrgMemberURI(orgOrgType, String.valueOf(zsoid), orgType, String.valueOf(zuid))));
    }
    
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
        return getMembers(orgType, String.valueOf(zsoid), zuids);
    }

    @Override
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid, Long[] zuids) throws IAMException {
        return _getMembers(orgType, zsoid, IAMUtil.convertToStringList(zuids));
    }
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int limit) throws IAMException {
        // Passes -1 for both the fourth and fifth arguments. The role overload below puts userRole
        // in the fifth.
        return getMembers(orgType, String.valueOf(zsoid), -1, -1, start, limit);
    }
    
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int userRole, int start, int limit) throws IAMException {
        return getMembers(orgType, String.valueOf(zsoid), -1, userRole, start, limit);
    }

}
