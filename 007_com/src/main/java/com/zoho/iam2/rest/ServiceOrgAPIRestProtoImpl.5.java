package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.handler.ServiceOrgHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {


    private static final  Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    /**
     * Members whose ZUID fails validation are logged and dropped, so the result can be shorter
     * than the input. isActive is always set here.
     */
    private List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> convertToMemberProto(List<ServiceOrgMember> members) throws IAMException {
        List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = new ArrayList<>(members.size());
        for(ServiceOrgMember member : members){
            try {
                Util.getValidatedUser(member.getZuid(), false, false);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while adding Members to serviceOrg. ZUID {0} :: EX {1}", new Object[]{member.getZuid(), e.getMessage()});
                continue;
            }
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
            memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());

            // -1 means "not set"; the field is left out of the proto so the stored value is not
            // overwritten.
            if(member.getUserRole() != -1){
                memberB.setUserRole(member.getUserRole());
            }
            if(member.getUserType() != -1){
                memberB.setUserType(member.getUserType());
            }

            newMembersList.add(memberB.build());
        }
        return newMembersList;
    }

    /**
     * Same mapping without user validation. Here isActive is also omitted when the status is -1.
     */
    private List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> convertToMemberProtoWithoutValidation(List<ServiceOrgMember> members) throws IAMException {
        List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = new ArrayList<>(members.size());
        for(ServiceOrgMember member : members){
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
            memberB.setZuid(String.valueOf(member.getZUID()));
            if(member.getUserRole() != -1){
                memberB.setUserRole(member.getUserRole());
            }
            if(member.getUserType() != -1){
                memberB.setUserType(member.getUserType());
            }
            if(member.getUserStatus()!=-1) {
                memberB.setIsActive(member.getUserStatus());
            }
            newMembersList.add(memberB.build());
        }
        return newMembersList;
    }


    @Override
    public List<Long> checkOrgMigrationConflictUsers(int orgType, long zsoid, long groupOwner) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);

        }

        // A groupOwner of -1 falls back to the org's creator.
        long ownerZUID = groupOwner != -1 ? groupOwner : serviceOrg.getCreatedBy();
        User user = Util.USERAPI.getUser(ownerZUID);
        // Owners who are plain org members (not admins), or an owner who cannot be loaded, may
        // proceed only if the service is supported in their closed central org or the current
        // account member holds APPACCOUNT_MANAGEMENT rights.
        if (user == null || (user.isOrgUser() && !user.isOrgAdmin())) {
            boolean allowToMigrate = false;
            if(user != null) {
                // Allow to migrate if the service is supported in the owner's closed central org
                OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
                if(op.isClosedCentralOrg() && CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), user.getZUID(), AccountsConstants.OrgType.valueOf(orgType,false,false).getServiceName())) {
                    allowToMigrate = true;
                }
            }
            if (!allowToMigrate && !CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.APPACCOUNT_MANAGEMENT)) {
                throw new IAMException(IAMException.IAMErrorCode.SORG110);
            }
        }

        List<Long> conflictUsers = new ArrayList<>();
       
        Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
        if (membersIterator != null) {        	
            List<Long> memberZuids = new ArrayList<>();
            
            // owner of the organization
            long ownerZoid = user.getZOID();
                        
            while (membersIterator.hasNext()) {
                ServiceOrgMember member = membersIterator.next();
                // The owner, user type 5 and external users are never checked for conflicts.
                if (member.getZUID() != ownerZUID && (!(member.getUserType() == 5) && !(member.getUserRole() == AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt()))) {
                	memberZuids.add(member.getZUID());
                }
            }
            if(!memberZuids.isEmpty()) {
            	// ZUIDs are fetched in batches no larger than the users threshold minus one.
            	List<List<Long>> splitedZuids = Util.splitValues(memberZuids, Util.getUsersThreshold()-1);
                for (List<Long> zuids:splitedZuids) {
                	HashSet<String> zuidsSet = (HashSet<String>) zuids.stream().map(String::valueOf).collect(Collectors.toSet());
                	Map<String, User> users = Util.bulkUserAPI.getUsers(zuidsSet);
                	if(IAMUtil.isValidMap(users)){
                		for(User mUser: users.values()) {
                			// A member counts as a conflict only if they already belong to another
                			// org. Users with ZOID -1 (no org) never conflict.
                			if(mUser.getZOID() != -1 && mUser.getZOID() != ownerZoid) {
                				conflictUsers.add(mUser.getZUID());
                			}
                		}
                	}
                }
            }
        }
        // Returns null rather than an empty list when there are no conflicts; callers test for
        // null.
        return !conflictUsers.isEmpty() ? conflictUsers : null;
    }

        /**
         * Plain migration with no parent. Org details are written only when no conflicts remain,
         * and excludeConflictUsers decides whether listed or conflicting users are skipped.
         */
        public boolean createOrgFromZSOIDUsers(int orgType,long zsoid, long groupOwner, boolean excludeConflictUsers, Long[] excludeZuids) throws IAMException {
                return migrateToOrgInternal(orgType, zsoid, groupOwner, -1, -1, null, excludeConflictUsers, null,false, excludeZuids, false);
        }

        @Override
        public boolean migrateToOrg(int orgType, long zsoid, long groupOwner) throws IAMException {

                return migrateToOrg(orgType, zsoid, groupOwner, -1, null);
        }



        @Override

        public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, String newUserRole) throws IAMException {

            // The parent's service type is read from its app account. It is -1 when no parent is
            // given.
            AccountsProto.Account.AppAccount app = parentZaaid != -1 ? Util.appAccountAPI.getAppAccountInternal(parentZaaid) : null;
            int type = app != null ? app.getServiceType() : -1;
            return migrateToOrg(orgType, zsoid, groupOwner, parentZaaid, type, newUserRole);

        }

        public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole) throws IAMException {
                return migrateToOrg(orgType, zsoid, groupOwner, parentZaaid, parentOrgType, newUserRole, false);
        }

        private boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole, boolean isDirectoryAccount) throws IAMException{
                ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
                if (serviceOrg == null) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG108);
                }

                if (!serviceOrg.isEnabled()) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG111);
                }

                AppAccount parentAA = null;
                int parentZaaidType = parentOrgType;
                if (parentZaaid != -1) {
                        parentAA = Util.appAccountVOAPI.getAppAccount(parentZaaidType, parentZaaid);
                        // A parent that is not found under DEFAULT is looked up again without a
                        // type, and its real org type is used from then on.
                        if (parentAA == null && parentZaaidType == AccountsConstants.OrgType.DEFAULT.getType()) {
                                parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
                                if (parentAA != null) {
                                        parentZaaidType = parentAA.getOrgType();
                                }
                        }
                        // The parent must exist and have account status 1.
                        if (parentAA == null || parentAA.getAccountStatus() != 1) {
                                throw new IAMException(IAMException.IAMErrorCode.SORG117);
                        }
            }

            // Skipping conflict users is only possible under a parent account.
            boolean skipConflictUsers = parentZaaid != -1 ? ParentAccountUtil.canSkipConflictUsers(parentAA.getZaid(), parentAA.getZaaid()) : false;

            return migrateToOrgInternal(orgType, zsoid, groupOwner, parentZaaid, parentZaaidType, newUserRole, skipConflictUsers, parentAA, true, null, isDirectoryAccount);
        }

        private boolean migrateToOrgInternal(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentZaaidType, String newUserRole, boolean skipConflictUsers, AppAccount parentAA, boolean mapOrgDetails, Long[] excludeUserList, boolean isDirectoryAccount) throws IAMException {

            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if (serviceOrg == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }

            if (!serviceOrg.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }

            // No parent means the service org is cloned into its own app account. Otherwise its
            // members are added to the parent account.
            boolean isMigrateToOrg = parentZaaid == -1;

            if (isMigrateToOrg && !Util.isMigrateToOrgSupported(orgType)) {
                throw new IAMException(IAMException.IAMErrorCode.SORG124);
            }

            long associatedParentID = serviceOrg.getParentZaaid();

            long directoryZaaid = serviceOrg.getDirectoryZaaid();

            // For directory accounts the directory link takes the role of the existing parent link
            // in the check below.
            if (isDirectoryAccount) {
                associatedParentID = directoryZaaid;
            }

            long ownerZUID = groupOwner != -1 ? groupOwner : serviceOrg.getOwner();
            User ownerUser = Util.USERAPI.getUserFromZUID(String.valueOf(ownerZUID));
            // Rejects three cases: a plain migration of an org already migrated, attaching a
            // parent when a parent or directory link already exists, and a directory account that
            // belongs to an org other than the owner's. The error is SORG120 when a parent was
            // given, otherwise SORG116.
            if ((serviceOrg.isMigratedToOrg() && parentZaaid == -1) || (associatedParentID != -1 && parentZaaid != -1) || (directoryZaaid != -1 && !ownerUser.getZoid().equals(RestProtoUtil.getZAIDFromZAAID(directoryZaaid)))) {
                throw new IAMException(parentZaaid != -1 ? IAMException.IAMErrorCode.SORG120 : IAMException.IAMErrorCode.SORG116);
            }

            boolean conflictUserPresent = false;

            List<Long> skippedUserList = new ArrayList();

            List<Long> conflictUsers = Util.serviceOrgAPI.checkOrgMigrationConflictUsers(orgType, zsoid, groupOwner);

            // Every conflict user is skipped, plus any excluded ZUID that is not a conflict.
            // Conflicts stay "present" unless each one was explicitly excluded. Example: conflicts
            // [1,2] and exclude [2,3] give skipped [1,2,3]; only 2 matches, 1 != 2, so conflicts
            // are present.
            if (conflictUsers != null && conflictUsers.size() > 0) {
                skippedUserList.addAll(conflictUsers);
                List<Long> excludeUsersInConflictList = (List) new ArrayList<>();
                if (excludeUserList != null && excludeUserList.length > 0) {
                    for (Long euZuid : excludeUserList) {
                        if (conflictUsers.contains(euZuid) && !excludeUsersInConflictList.contains(euZuid)) {
                            excludeUsersInConflictList.add(euZuid);
                        } else {
                            skippedUserList.add(euZuid);
                        }
                    }
                }
                if (excludeUsersInConflictList.size() != conflictUsers.size()) {
                    conflictUserPresent = true;
                }
            } else if (excludeUserList != null && excludeUserList.length > 0) {

                skippedUserList.addAll(Arrays.asList(excludeUserList));
            }

            // Unresolved conflicts abort unless the caller allowed skipping them. With no
            // conflicts the org details are always written, so mapOrgDetails=false only has an
            // effect when conflicts were skipped.
            if (conflictUserPresent && !skipConflictUsers) {
                String message = "Conflicting user data - " + conflictUsers.toString();
                throw new IAMException(IAMException.IAMErrorCode.SORG109, message);
            } else if (!conflictUserPresent) {
                mapOrgDetails = true;
            }
            // An org with no members is left unchanged and the method returns false.
            if (Util.serviceOrgAPI.getMemberCount(orgType, zsoid) > 0) {
                long zoid = ownerUser.getZOID();

                // Re-parenting an already migrated org requires its ZAID to be the owner's org.
                if (serviceOrg.isMigratedToOrg() && parentZaaid != -1) {
                    long zaid = Util.serviceOrgAPI.getZAID(orgType, zsoid);
                    if (zaid != zoid) {
                        throw new IAMException(IAMException.IAMErrorCode.SORG118);
                    }

                }
                // The parent account must belong to the owner's org, and the owner must have one.
                if (parentAA != null && (IAMUtil.getLong(parentAA.getZaid()) != zoid || zoid == -1)) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG118);
                }
                boolean cloneAsAppAccount = isMigrateToOrg;
                // An owner outside any org gets a new org named after the service org, and zoid is
                // replaced. The ZOID checks above ran against the owner's previous value.
                if (!ownerUser.isOrgUser()) {
                    zoid = Util.ORGAPI.addOrg(serviceOrg.getOrgName(), serviceOrg.getOrgName(), ownerZUID);
                }
                // The cloned app account reuses the ZSOID as its ZAAID.
                String zaaid = String.valueOf(serviceOrg.getZSOID());
                if (cloneAsAppAccount) {
                    try {
                        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                        String appName = AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName();
                        String screenName = "mig" + System.currentTimeMillis();
                        AccountsProto.Account.AppAccount.AppAccountService appservice = AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setSubServiceType(orgType).setAppName(appName)
                                .setDescription(serviceOrg.getDescription()).setAccountStatus(serviceOrg.isEnabled() ? 1 : 0)
                                .setZuid(String.valueOf(ownerZUID)).setIsExposed(serviceOrg.isExposed()).setEnvironment(serviceOrg.getEnvironment()).build();
                        // A new app account is created if none exists; otherwise only this service
                        // is added to the existing one. Both happen in user migration mode.
                        if (Accounts.getAppAccountURI(zoid, zsoid).GET() == null) {
                            AccountsProto.Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder().setZaaid(zaaid).setServiceType(orgOrgType).setAppName(appName).setScreenName(screenName)
                                    .setDisplayName(serviceOrg.getOrgName()).setDescription(serviceOrg.getDescription())
                                    .setAccountStatus(serviceOrg.isEnabled() ? 1 : 0).setZuid(String.valueOf(ownerZUID));
                            builder.addAppAccountService(appservice);
                            RestProtoUtil.POST(Accounts.getAppAccountURI(zoid, zsoid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build());
                        } else {
                            Accounts.getAppAccountServiceURI(zoid, zsoid, orgType).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(appservice);
                        }
                    } catch (ResourceException re) {
                        // IAMExceptions pass through unchanged; other resource failures are
                        // wrapped as Z101.
                        if (re instanceof IAMException) {
                            throw (IAMException) re;
                        }
                        throw new IAMException(IAMException.IAMErrorCode.Z101, re);
                    }
                }
                List<Long> parentAppAccountMembers = null;
                if (parentAA != null) {
                    Iterator<AccountMember> aamIt = Util.appAccountVOAPI.getMembersIterator(parentZaaidType, parentZaaid);

                    if (aamIt != null) {
                        parentAppAccountMembers = new ArrayList<>();
                        while (aamIt.hasNext()) {
                            AccountMember member = aamIt.next();
                            if (member != null) {
                                parentAppAccountMembers.add(member.getZUID());
                            }
                        }
                    }
                }
                boolean returnVal = true;
                String parentZaaidStr = String.valueOf(parentZaaid);
                String zoidStr = String.valueOf(zoid);

                boolean ignoreGroupUsers = ServiceOrgHandler.skipGroupUsersForParentAccount(orgType);
                Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
                Map<String, ServiceOrgMember> newUsersMap = new HashMap<>();
                while (membersIterator.hasNext()) {
                    ServiceOrgMember member = membersIterator.next();

                    // User types 5 and 6 and external users are not carried over.
                    if (member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6) {
                        newUsersMap.put(String.valueOf(member.getZUID()), member);
                    }
                }
                int newUsersCount = 0;
                List<User> users = Util.USERAPI.getUsersInternal(new ArrayList<>(newUsersMap.keySet()));
                if (users != null) {
                    for (User user : users) {
                        // Group users are dropped when the service skips them for parent accounts.
                        if (ignoreGroupUsers && user.isGroup()) {
                            newUsersMap.remove(String.valueOf(user.getZUID()));
                            continue;
                        }
                        // Only users not already in the target org count toward the cap.
                        if (user.getZOID() != zoid) {
                            newUsersCount++;
                        }
                    }
                }
                OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);
                long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);
                long totalAllowedUsersCount = activeOrgUsersCount + newUsersCount;
                int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
                // When the org would reach or pass its user cap, the cap is raised to the new
                // total plus 10% (integer division). Example: 95 active + 10 new = 105 >= 100, so
                // the cap becomes 105 + 10 = 115.
                if (totalAllowedUsersCount >= maxAllowedUsers) {
                    totalAllowedUsersCount += totalAllowedUsersCount / 10;
                    RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zoid, OrgPolicy.Policy.MAX_USERS.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.MAX_USERS.getName()).setPolicyValue(String.valueOf(totalAllowedUsersCount)).build());
                }

                Collection<ServiceOrgMember> membersList = newUsersMap.values();

                for (ServiceOrgMember member : membersList) {
                    long memberZuid = member.getZUID();
                    // skippedUserList is honoured only when skipping conflicts is allowed.
                    // Otherwise conflicts have already aborted above.
                    if (skipConflictUsers && skippedUserList != null && skippedUserList.contains(memberZuid)) {
                        continue;
                    }
                    // Role 0 is a member, 1 an admin or moderator, and 2 the group owner. A
                    // groupOwner of -1 never matches.
                    int role = !member.isAdmin() && !member.isModerator() ? 0 : 1;
                    if (member.getZUID() == groupOwner) {
                        role = 2;
                    }
                    boolean isAdded = false;
                    if (cloneAsAppAccount) {
                        isAdded = CSPersistenceAPIImpl.addMemberInAppAccount(zoidStr, zaaid, memberZuid, role, true, null, true, orgType);
                    } else {
                        // need to add existing members into parent app account
                        if (parentAppAccountMembers != null && parentAppAccountMembers.contains(memberZuid)) {
                            // Existing parent members count as added and are not re-added.
                            isAdded = true;
                        } else {
                            isAdded = CSPersistenceAPIImpl.addMemberInAppAccount(zoidStr, parentZaaidStr, memberZuid, role, false, newUserRole, true, orgType);
                        }
                    }
                    // One failed add does not stop the loop; the method then returns false.
                    if (!isAdded) {
                        returnVal = false;
                    }
                }

                // Records the migration or parent/directory link on the service org, so later
                // calls hit the checks above.
                if (mapOrgDetails) {
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
                    if (isMigrateToOrg) {
                        sorgB.setMigratedToOrg(true);
                    }
                    if (parentZaaid != -1) {
                        if (isDirectoryAccount) {
                            sorgB.setDirectoryZaaid(String.valueOf(parentZaaid));
                        } else {
                            sorgB.setParentZaaid(parentZaaidStr).setParentOrgType(parentZaaidType);
                        }
                    }
                    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                    RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
                }
                return returnVal;
            }


            return false;

        }


    
}
