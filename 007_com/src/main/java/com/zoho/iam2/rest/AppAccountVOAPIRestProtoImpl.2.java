package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the app account member, role and policy operations through REST calls carrying proto
 * messages.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI {

    public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

    /**
     * Deletes the app account's emails one at a time. A missing email is only logged. An exception
     * stops the loop and is only logged, and deletes already done stay done.
     */
    private void deleteAppAccountEmails(AppAccount app) {
        try {
            List<UserEmail> emails = Util.appAccountVOAPI.getAppAccountEmails(app.getOrgType(), app.getZAAID());
            if (emails != null && emails.size() > 0) {
                for (UserEmail userEmail : emails) {
                    Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(app.getZaid(), app.getZAAID(), userEmail.getEmailId());
                    if (!RestProtoUtil.DELETE(emailuri)) {
                        LOGGER.log(Level.WARNING, "No Such AppAccountEmail {0}, ZAAID {1}", new Object[]{userEmail.getEmailId(), app.getZAAID()});
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting AppAccountEmail in ZAAID {0}, exception trace {1} ", new Object[]{app.getZAAID(), e});
        }
    }

    /**
     * Closes the app account only when every one of its services is closed. Any exception is
     * logged and reported as false, so the result does not separate a failure from an account that
     * cannot be closed.
     */
    private boolean checkAndCloseAppAccount(AppAccount app, long memberCount) {
        boolean isClosed = false;
        try {
            String zaaid = app.getZaaid(), zaid = app.getZaid();
            AccountsProto.Account.AppAccount ap = (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI(zaid, app.getZaaid()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET();
            // An account with no services is never closed. If any service is still open, the
            // method returns false without writing anything.
            if (ap != null && ap.getAccountStatus() != 2 && ap.getAppAccountServiceCount() > 0) {
                for (AccountsProto.Account.AppAccount.AppAccountService s : ap.getAppAccountServiceList()) {
                    if (!AppModelUtil.isClosedAppAccountService(s)) {
                        return false;
                    }
                }
                // Status 2 is the value this method writes when closing, so an account already at
                // 2 is skipped above. The screen name gets a suffix, so "sales" becomes
                // "sales_closed_" followed by the current millis. The member count is sent as a
                // request attribute.
                Accounts.getAppAccountURI(zaid, zaaid).addAttribute("delete.account.member.count", memberCount).PUT(AccountsProto.Account.AppAccount.newBuilder().setAccountStatus(2).setScreenName(app.getScreenName() + "_closed_" + System.currentTimeMillis()).build());
                isClosed = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception when closing AppAccount and setting its screenname", e);
        }
        return isClosed;
    }

    @Override
    public boolean addMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
        // A ZUID of -1 returns false before the role is checked.
        if (zuid == -1) {
            return false;
        }
        if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        List<String> zarids = new ArrayList<>();
        zarids.add(zarid);
        return addMember(orgType, zaaid, new AccountMember(String.valueOf(zuid), zarids));
    }

    @Override
    public boolean addMember(int orgType, long zaaid, AccountMember member) throws IAMException {
        if (member == null) {
            return false;
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (!appAcc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        // The returned user is discarded; the call runs only for its effect before the membership
        // checks.
        Util.getValidatedUser(member.getZuid());
        if (isMemberPresentInExternalType(orgType, appAcc, member.getZUID())) {
            throw new IAMException(IAMException.IAMErrorCode.AA128);
        }
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
        memberB.setZid(String.valueOf(member.getZUID()));
        if (member.getZarids() != null) {
            // Every role is validated while the proto is built, so a single invalid role throws
            // AA105 before anything is posted.
            for (String zarid : member.getZarids()) {
                if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
                    throw new IAMException(IAMException.IAMErrorCode.AA105);
                }
                memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
            }
        }
        // A user type of -1 means none was given, and the field is then left unset.
        if (member.getUserType() != -1) {
            memberB.setUserType(member.getUserType());
        }
        // The active flag is sent only when the thread-local "use.status.from.member" is true.
        // Otherwise the proto carries no status.
        if ((Boolean) ThreadLocalObjects.optThreadLocal("use.status.from.member", false)) {
            memberB.setIsActive(member.isActive() ? 1 : 0);
        }
        RestProtoUtil.POST(Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()), memberB.build());
        return true;
    }

    public boolean addMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException {
        if (members == null || members.isEmpty()) {
            return false;
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (!appAcc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = convertToMemberProto(orgType, appAcc, members);
        // Nothing is posted when conversion yields no members. All converted members are sent in a
        // single POST.
        if (IAMUtil.isValidCollection(newMembersList)) {
            RestProtoUtil.POST(Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()), newMembersList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember[newMembersList.size()]));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public List<AccountMember> _getMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
        // Empty input returns null, not an empty list, and so does a lookup with no matches.
        if (zuids.length < 1) {
            return null;
        }
        // More than 1000 ZUIDs in one call is rejected with U122.
        if (zuids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        Accounts.AccountMemberURI uri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.GETS(uri);
        if (members == null) {
            return null;
        }
        List<AccountMember> memberList = new ArrayList<>(members.length);
        for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
            memberList.add(ProtoToZliteUtil.toAccountMember(member));
        }
        return memberList;
    }

    @Override
    public List<AccountMember> _getMembers(int orgType, long zaaid, int type, Long[] zuids) throws IAMException {
        if (zuids == null || zuids.length <= 0) {
            return null;
        }
        if (zuids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // type 2: members from the parent service org; type 0: split into org users and external users
        if (type == 2) {
            // Reads members of the service org under the parent org type. When that lookup returns
            // null, control falls through to the final return null.
            int orgOrgType = getParentOrgType(orgType, false);
            AccountsInternal.ServiceOrgMemberURI uri = (AccountsInternal.ServiceOrgMemberURI) AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids)).addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table()).build();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] sorgmembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])RestProtoUtil.GETS(uri);
            List<AccountMember> externalMembers = null;
            if (sorgmembers != null) {
                externalMembers = new ArrayList<>(sorgmembers.length);
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : sorgmembers) {
                    externalMembers.add(ProtoToZliteUtil.toAccountMember(member));
                }
                return externalMembers;
            }
        } else if (type == 0) {
            // Splits the ZUIDs by whether the user's ZAID matches the app account's ZAID. Matches
            // use the direct member lookup and the rest use the type 2 lookup. Each part is no
            // larger than the input, so the 1000 limit still holds.
            String orgZaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
            List<Long> orgUsers = new ArrayList<>(), externalUsers = new ArrayList<>();
            for (Long zuid : zuids) {
                String userZaid = RestProtoUtil.getZAIDFromZUID(zuid);
                if (userZaid.equals(orgZaid)) {
                    orgUsers.add(zuid);
                } else {
                    externalUsers.add(zuid);
                }
            }
            List<AccountMember> allmem = new ArrayList<>();
            if (!orgUsers.isEmpty()) {
                List<AccountMember> orgMembers = _getMembers(orgType, zaaid, orgUsers.toArray(new Long[orgUsers.size()]));
                if (orgMembers != null) {
                    allmem.addAll(orgMembers);
                }
            }
            if (!externalUsers.isEmpty()) {
                List<AccountMember> externalMembers = _getMembers(orgType, zaaid, 2, externalUsers.toArray(new Long[externalUsers.size()]));
                if (externalMembers != null) {
                    allmem.addAll(externalMembers);
                }
            }
            // Null rather than an empty list when neither lookup finds anyone.
            return !allmem.isEmpty()?allmem:null;
        }
        // Any type other than 0 or 2 returns null.
        return null;
    }

    public boolean updateMemberRole(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
        return updateMembersRole(orgType, zaaid, new Long[]{zuid}, zarid);
    }

    public boolean updateMembersRole(int orgType, long zaaid, Long[] zuids, String zarid) throws IAMException {
        if (zuids == null || zuids.length < 1) {
            return false;
        }
        // Role updates accept at most 500 ZUIDs, half the 1000 allowed for member reads.
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (!appAcc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        List<AccountMember> members = Util.appAccountVOAPI.getAccountMembers(orgType, zaaid, zuids);
        if (members == null) {
            return false;
        }
        try {
            for (AccountMember member : members) {
                List<String> roles = member.getZarids();
                // A member whose only role is already the target is skipped without any request.
                // ZUIDs the lookup does not return are ignored without error.
                if (roles != null && roles.size() == 1 && roles.contains(zarid)) {
                    continue;
                }
                // The new role is added before the old ones are removed. If this POST throws, this
                // member keeps its current roles and the call ends with Z101, but members handled
                // earlier in the loop stay changed.
                Accounts.getAccountMemberRoleURI(appAcc.getZOID(), appAcc.getZaaid(), appAcc.getOrgType(), member.getZuid()).POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
                if (roles != null) {
                    // The target role is taken out of the local list so that the delete below
                    // removes only the other roles and not the one just added.
                    roles.remove(zarid);
                    Accounts.getAccountMemberRoleURI(appAcc.getZOID(), appAcc.getZAAID(), appAcc.getOrgType(), member.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.IN, roles.toArray())).build().DELETE();
                }
            }
        } catch (ResourceException re) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, re);
        }
        return true;
    }

    public boolean updateMemberRoles(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException {
        if (zarids == null || zarids.length < 1) {
            return false;
        }
        AccountMember member = Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid));
        if(member == null){
            throw new IAMException(IAMException.IAMErrorCode.AA123);
        }
        // Members of user type 4 are rejected with AA133 before any role is touched.
        if(member.getUserType() == 4){
            throw new IAMException(IAMException.IAMErrorCode.AA133);
        }
        int memberOldRolesCount = 0;
        if(member.getZarids() != null){
            memberOldRolesCount = member.getZarids().size();
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole> memberRolesList = new ArrayList();
        for (String zarid : zarids) {
            if(memberOldRolesCount == 0 || !member.getZarids().contains(zarid)){ // only roles the member does not already hold are validated and added
                if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
                    throw new IAMException(IAMException.IAMErrorCode.AA105);
                }
                memberRolesList.add(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
            } 
        }
        Accounts.AccountMemberRoleURI uri = Accounts.getAccountMemberRoleURI(member.getZaid(),zaaid,orgType,zuid);
        // New roles are posted before old ones are deleted, so a failure in between leaves the
        // member with extra roles rather than none.
        if(!memberRolesList.isEmpty()){
            RestProtoUtil.POST(uri, memberRolesList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()]));
        }
        // Worked example: old roles {A, B} with request {A, B, C} gives one new role, C, and 1 + 2
        // = 3 equals the 3 requested, so no delete runs. Request {A, C} gives 1 + 2 = 3 against 2
        // requested, so roles NOT IN {A, C} are deleted, here B.
        boolean toSkipDelete = memberRolesList.size()+memberOldRolesCount == zarids.length; // counts match when every old role is among the requested roles, so nothing has to be deleted
        if(!toSkipDelete){
            uri = Accounts.getAccountMemberRoleURI(member.getZaid(),zaaid,orgType,zuid);
            uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN, (Object[]) zarids));
            RestProtoUtil.DELETE(uri);
        }
        return true;
    }

    /**
     * Sets the user's org role to 1 or 0 depending on the admin roles held in this and other app
     * accounts. Returns true when no change is needed or the change succeeds.
     */
    public boolean changeOrgUserRole(int orgType, long zaaid, long zuid) throws IAMException {
        if (zaaid == -1 || zuid == -1) {
            return false;
        }
        try {
            AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
            if(member == null){
                throw new IAMException(IAMException.IAMErrorCode.AA123);
            }
            // An inactive member is left alone, and the method reports false.
            if(!member.isActive()){
                return false;
            }
            List<Integer> adminRoleSkipServices = (List) AccountsConfiguration.SKIP_APPACCOUNT_ADMIN_ORG_USERROLE_UPDATE_SUPPORTED_TYPES.getValue();
            User user = Util.getValidatedUser(String.valueOf(zuid));
            // An org super admin is never changed, and this counts as success.
            if (user.isOrgSuperAdmin()) {
                return true;
            }
            boolean isSuperAdminInAppAcc = false, isAdminInAppAcc = false;
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
            if (IAMUtil.isValidCollection(member.getZarids())) {
                // Both flags are reassigned for each role, and the loop stops at the first
                // admin-type role. Afterwards at most one flag is true, and it reflects that first
                // match.
                for (String zarid : member.getZarids()) {
                    String roleName = ProtoUtil.getRoleName(serviceName, zarid);
                    isSuperAdminInAppAcc = "SuperAdmin".equalsIgnoreCase(roleName);
                    isAdminInAppAcc = "Admin".equalsIgnoreCase(roleName);
                    if (isSuperAdminInAppAcc || isAdminInAppAcc) {
                        break;
                    }
                }
            }
            if (isSuperAdminInAppAcc || isAdminInAppAcc) {
                if(user.isOrgSuperAdmin() || user.isOrgAdmin()){
                    return true;
                } else if (isSuperAdminInAppAcc || (isAdminInAppAcc && !adminRoleSkipServices.contains(orgType))) {
                    OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
                    if (policy != null && policy.isAdminRoleUpdateRestricted()) {
                        throw new IAMException(IAMException.IAMErrorCode.OP122);
                    }
                    return Util.USERAPI.changeUserRole(zuid, 1);
                } else {
                    return false;
                }
            }
            if(!(user.isOrgAdmin() || user.isOrgSuperAdmin())){ // if not possess Admin role
                return true;
            }
            // Reached only when the member holds no admin role in this account but the user is an
            // org admin. The org role is kept if the user is an active SuperAdmin in another app
            // account, or an active Admin where allowed. Otherwise it is changed with 0.
            List<AppAccount> appAccs = Util.appAccountVOAPI.getAppAccounts(String.valueOf(zuid));
            // With one app account or none, the scan is skipped and the role change always runs.
            if (appAccs.size() > 1) {
                AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
                String syncConfigValue = conf != null?conf.getConfigValue():null;
                String polValue;
                for (AppAccount appAcc : appAccs) {
                    // The current app account and services that support org conversion are left
                    // out of the scan.
                    if (IAMUtil.getLong(appAcc.getZaaid()) != zaaid && !Util.isOrgConversionSupportedService(appAcc.getOrgType())) {
                        String appName = ServiceOrgUtil.getServiceNameFromOrgType(appAcc.getOrgType(), true);
                        if (syncConfigValue != null) {
                            polValue = CSUtil.getSyncConfigName(appAcc.getZaaid(), appName);
                            // This is a substring test, so any account whose sync config name
                            // appears anywhere in the configured value is skipped.
                            if (syncConfigValue.contains(polValue)) {
                                //skipping AppAccount Admin Role validation if it is a SyncConfig account
                                LOGGER.log(Level.INFO, "AppAccount Admin Role validation skipped. Account SyncConfigValue : {0}", polValue);
                                continue;
                            }
                        }
                        AccountMember accMem = Util.appAccountVOAPI.getMember(appAcc.getOrgType(), appAcc.getZAAID(), zuid);
                        if (accMem != null && accMem.isActive() && IAMUtil.isValidCollection(accMem.getZarids())) {
                            for (String zarid : accMem.getZarids()) {
                                String roleName = ProtoUtil.getRoleName(appName, zarid);
                                if (IAMUtil.isValid(roleName)) {
                                    // Whether an Admin role elsewhere counts depends on the skip
                                    // list and the orgType of this call, not the orgType of
                                    // appAcc.
                                    if (roleName.equalsIgnoreCase("SuperAdmin") || (!adminRoleSkipServices.contains(orgType) && roleName.equalsIgnoreCase("Admin"))) {
                                        return true;
                                    }
                                } else {
                                    LOGGER.log(Level.INFO, "Invalid Role Name for the ZUID {0} :: ZARID {1} :: ZAID {2} :: AppName {3}", new Object[]{zuid, zarid, appAcc.getZAAID(), appName});
                                }
                            }
                        }
                    }
                }
            }
            return Util.USERAPI.changeUserRole(zuid, 0);
        } catch (IAMException ex) {
            // ACL01 is treated as success. Every other error reaches the caller, including AA123
            // and OP122 raised above.
            if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.ACL01) {
                return true;
            }
            throw ex;
        }
    }

    /**
     * Runs the single-user version for each ZUID and groups the ZUIDs by outcome: "true", "false"
     * or the error code. For example: {"true": [11, 12], "AA123": [13]}. One failure does not stop
     * the rest, and a repeated ZUID is processed and listed again.
     */
    public Map<String, List<Long>> changeOrgUserRole(int orgType, long zaaid, List<Long> zuids) throws IAMException {
        Map<String, List<Long>> result = new HashMap<>();
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
        // An unknown orgType fails the whole call with AA100 before any user is touched.
        if (serviceName == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA100);
        }
        for (long zuid : zuids) {
            String output = null;
            try {
                output = String.valueOf(changeOrgUserRole(orgType, zaaid, zuid));
            } catch (IAMException e) {
                output = e.getErrorCode();
            }
            if (result.get(output) == null) {
                result.put(output, new ArrayList<Long>());
            }
            result.get(output).add(zuid);
        }
        return result;
    }

    public boolean updateAppAccountPolicy(int orgType, long zaaid, String policyName, String policyValue) throws IAMException {
        AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (!appAc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        // policyName is used both in the URI and as the key in the body.
        RestProtoUtil.POSTonPUT(Accounts.getAppAccountPolicyURI(appAc.getZOID(), zaaid, policyName), AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
        return true;
    }
}
