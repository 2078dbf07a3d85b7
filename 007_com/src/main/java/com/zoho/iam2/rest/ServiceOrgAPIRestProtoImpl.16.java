package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.SubscriptionInfo;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    
    /**
     * Migrates every member of the service org into the org. It returns false without touching
     * anyone when orgType is -1 or zsoid is invalid, and true otherwise, even if some or all
     * members failed and were only logged.
     */
    private boolean checkAndMigrate(int orgType, String zsoid, String zoid, Map<String, ServiceOrgMember> memberMap, Set<String> domains, boolean retainAdminRole) {
        if (orgType != -1 && IAMUtil.isValid(zsoid)) {
            long zsoidLong = Long.parseLong(zsoid);
            // The parsed value is discarded. This only makes a non-numeric zoid throw
            // NumberFormatException here, outside the per-member try, before any member is
            // processed.
            Long.parseLong(zoid);
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            for (String zuid : memberMap.keySet()) {
                try {
                    User userObj = Util.USERAPI.getUserFromZUID(zuid);
                    if (userObj != null) {
                        // Only statuses 0 and 1 are migrated. Closed (2) and any other status are
                        // logged and skipped.
                        switch (userObj.getUserRealStatus()) {
                            case 0:
                            case 1:
                                ServiceOrgMember member = memberMap.get(zuid);
                                // Admins and moderators become role 1 and everyone else role 0.
                                // With retainAdminRole false, all members get role 0.
                                int role = member.isAdmin() || member.isModerator() ? 1 : 0;
                                if (!retainAdminRole) {
                                    role = 0;
                                }
                                // The invitation mail is sent only to users who are active.
                                boolean sendMail = userObj.isActive();
                                if (userObj.isOrgUser()) {
                                    // A user of this same org is added directly; an org user of a
                                    // different org gets an invitation instead.
                                    if (userObj.getZoid().equalsIgnoreCase(zoid)) { // Member of the current org
                                        CSPersistenceAPIImpl.addMemberInAppAccount(zoid, zsoid, userObj.getZUID(), role, true, null, true, orgType); // Added to appAccount
                                    } else { // Member of another org
                                        if (userObj.getContactEmail() != null) {
                                            String emailId = userObj.getContactEmail();
                                            AccountsInternal.ServiceOrgInvitationURI sorgInvUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
                                            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(sorgInvUri);
                                            // An existing invite for the same email is deleted
                                            // first, so the new invite replaces it rather than
                                            // sitting beside it.
                                            if (existingInvite != null) { // Remove any existing invite
                                                RestProtoUtil.DELETE(sorgInvUri);
                                            }
                                            Invitation invite = new Invitation(zsoidLong, userObj.getContactEmail(), role, null, null, null);
                                            invite.setUserType(7);
                                            String ipAddress = null;
                                            // Outside a request, as in a background job, the
                                            // invite is made with a null IP address.
                                            if (IAMUtil.getCurrentRequest() != null) {
                                                ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                                            }
                                            JSONObject args = new JSONObject();
                                            args.put("ZUID", zuid);
                                            args.put("ZOID", zoid);
                                            args.put("isConvertToOrgInvite", true);
                                            invite.setArgsData(args.toString());
                                            inviteUser(orgType, invite, ipAddress, null, sendMail);
                                        } else {
                                            LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, migrateToOrg for zsoid: {1}", new Object[]{userObj.getZuid(), zsoid});
                                        }
                                        // The member type is set to 7 even when there is no
                                        // contact email and no invite was sent.
                                        updateMemberType(orgType, zsoidLong, Long.parseLong(userObj.getZuid()), 7);
                                    }
                                } else { // Personal user
                                    // A personal user is added directly only if one of their
                                    // confirmed email domains is among the org domains. When
                                    // domains is null, every personal user takes the invite path.
                                    if (addOrInviteUser(userObj, domains)) { // valid user added to appAccount
                                        CSPersistenceAPIImpl.addMemberInAppAccount(zoid, zsoid, Long.parseLong(userObj.getZuid()), role, true, null, true, orgType); // Added to appAccount
                                    } else { // invalid user to be converted to OrgInvite
                                        if (userObj.getContactEmail() != null) {
                                            String emailId = userObj.getContactEmail();
                                            AccountsInternal.ServiceOrgInvitationURI sorgInvUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
                                            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(sorgInvUri);
                                            if (existingInvite != null) { // Remove any existing invite
                                                RestProtoUtil.DELETE(sorgInvUri);
                                            }
                                            Invitation invite = new Invitation(zsoidLong, userObj.getContactEmail(), role, null, null, null);
                                            invite.setUserType(7);
                                            String ipAddress = null;
                                            if (IAMUtil.getCurrentRequest() != null) {
                                                ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                                            }
                                            JSONObject args = new JSONObject();
                                            args.put("ZUID", zuid);
                                            args.put("ZOID", zoid);
                                            args.put("isConvertToOrgInvite", true);
                                            invite.setArgsData(args.toString());
                                            inviteUser(orgType, invite, ipAddress, null, sendMail);
                                        } else {
                                            LOGGER.log(Level.WARNING, "Personal User found {0} has no contact email, migrateToOrg for zsoid: {1}", new Object[]{userObj.getZuid(), zsoid});
                                        }
                                        updateMemberType(orgType, zsoidLong, Long.parseLong(userObj.getZuid()), 7);
                                    }
                                }
                                break;
                            case 2:
                                LOGGER.log(Level.WARNING, "Closed User found {0} during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                                break;
                            default:
                                LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                                break;
                        }
                    } else {
                        LOGGER.log(Level.WARNING, "User {0} Not found during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while migrating user {0} zsoid: {1}. Exception: {2}", new Object[]{zuid, zsoid, e});
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches emailId domains of the user and orgDomain which are domain verified or zoho registered
     * 
     * 
     * @return Set of domain names or null on missing info
     * @throws IAMException
     */
    private Set<String> getDomains(User user, boolean includeOrg) throws IAMException {
        if (user == null) {
            return null;
        }
        Set<String> domains = new HashSet<String>();
        // Org domains are added only when includeOrg is set and the user belongs to an org. Only
        // verified or Zoho-registered domains count.
        if (includeOrg && user.isOrgUser()) { // add orgDomains
            List<OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(user.getZOID(), AccountsConstants.OrgDomainType.USER_PROVISIONING);
            if (orgDomains != null && !orgDomains.isEmpty()) {
                for (OrgDomain domain : orgDomains) {
                    if (domain.isVerified() || domain.isRegisteredByZoho()) {
                        domains.add(domain.getDomainName());
                    }
                }
            }
        }
        ArrayList<UserEmail> emails = user.getConfirmedEmailIds(); // fetches verified emails
        if (emails != null && !emails.isEmpty()) {
            for (UserEmail email : emails) { // adds all domains for verified user emails
                String domain = IAMUtil.getDomainFromEmail(email.getEmailId());
                if (domain != null) {
                    domains.add(domain);
                }
            }
        }
        // filteredDomains mutates the set it is given and returns the same instance.
        domains = filteredDomains(domains);
        if (domains.isEmpty()) {
            return null;
        }
        return domains;
    }

    private Set<String> getOrgDomains(long zoid) {
        Set<String> domains = null;
        try {
            List<OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(zoid, AccountsConstants.OrgDomainType.USER_PROVISIONING);
            if (orgDomains != null && !orgDomains.isEmpty()) {
                domains = new HashSet<String>();
                for (OrgDomain domain : orgDomains) {
                    if (domain.isVerified() || domain.isRegisteredByZoho()) {
                        domains.add(domain.getDomainName());
                    }
                }
                domains = filteredDomains(domains);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching org domains zoid: {0}. Exception: {1}", new Object[]{zoid, e});
        }
        // Null covers three cases: a fetch failure, no org domains, and every domain being a
        // common one. Callers treat all three as "no domains".
        if(domains != null && domains.isEmpty()){
            //Can be null. so not sending as Collections.emptySet();
            return null;
        }
        return domains;
    }

    /**
     * Removes common domains from the domains set
     * 
     * @param domains set of domains to filter out
     * 
     * @return the filtered domains set
     */
    private Set<String> filteredDomains(Set<String> domains) {
        String commonDomains = AccountsConfiguration.getConfiguration("common.email.domains", "gmail.com,outlook.com,live.com,hotmail.com,zoho.com,zohomail.com,mail.ru,zohotest.com,zohomail.eu,zohomail.com.au,zohomail.cn,zoho.cn,zoho.au,zoho.in,zoho.eu,zoho.jp,localzoho.com");
        // Entries are matched exactly and case-sensitively. A configured value with spaces after
        // the commas would not remove those domains.
        String[] domainArray = commonDomains.split(",");
        for (int i = 0; i < domainArray.length; i++) {
            if (domains.contains(domainArray[i])) {
                domains.remove(domainArray[i]);
            }
        }
        return domains;
    }

    /**
     * Returns false only when the org has no policy. It returns true when no update was needed,
     * and otherwise the result of the policy update.
     */
    private boolean updateMaxOrgUsersCount(long zoid, int newUsersCount) throws IAMException {
        OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);
        if (orgPolicy != null) {
            long orgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid);
            long totalAllowedUsersCount = orgUsersCount + newUsersCount;
            int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
            // The limit is raised only when existing plus new users reach or pass it, and then
            // with 10% headroom. For example, 90 + 10 = 100 against a limit of 100 becomes 110.
            if (totalAllowedUsersCount >= maxAllowedUsers) {
                totalAllowedUsersCount = totalAllowedUsersCount + (totalAllowedUsersCount / 10);
                return Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(totalAllowedUsersCount));
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean updateMaxOrgUsers(int orgtype, String zsoid, long count) throws IAMException {
        // Any invalid org type, zsoid or a count below 1 ends in Z103.
        if (orgtype != -1 && IAMUtil.isValidZid(zsoid) && count >= 1) {
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgtype, IAMUtil.getLong(zsoid));
            AppModelUtil.validateAppService(serviceOrg);
            // The max-users update applies only to service orgs already migrated to an org.
            if (!serviceOrg.isMigratedToOrg()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG112);
            }
            
            String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
            if(!IAMUtil.isValid(zaid)){
                throw new IAMException(IAMException.IAMErrorCode.O111);
            }

            // Requests above this configured cap (default 2000) pass only for a paid subscription
            // with a known seat count. Otherwise O129 is thrown.
            long configuredMaxCount = IAMUtil.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000"));
            if (count > configuredMaxCount) {
                boolean skipMaxUsersConfigValidation = false;
                SubscriptionInfo subscriptionInfo = Util.getAppServiceSubscriptionInfo(orgtype, zsoid);
                if(subscriptionInfo != null && subscriptionInfo.isPaid()){
                    long paidUsersCount = subscriptionInfo.getPaidUsersCount();
                    if(paidUsersCount != -1){
                        // Paid seats get a 10% allowance, truncated by the cast. For example, 500
                        // paid seats allow up to 550; 25 allow 27.
                        paidUsersCount = (long) (paidUsersCount + paidUsersCount * 0.1); // adds a 10% allowance
                        if(count <= paidUsersCount){
                            skipMaxUsersConfigValidation = true;
                        }
                    }
                }

                if(!skipMaxUsersConfigValidation){
                    throw new IAMException(IAMException.IAMErrorCode.O129);
                }
            }

            long zoid = IAMUtil.getLong(zaid);
            
            long activeSorgMembersCount = Util.serviceOrgAPI.getMemberCount(orgtype, zsoid, 1);;
            long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);

            // This adds 10% (integer division) plus the active org users who are not active
            // members of this service org. For example, 1000 requested, 300 active org users and
            // 200 active members gives 1000 + 100 + 100 = 1200.
            count = count + (count/10) + (activeOrgUsersCount-activeSorgMembersCount);
            
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
            // The policy is only raised, never lowered. If the computed count fits the current
            // limit, nothing is written.
            if(count <= policy.getMaxAllowedUsers()){
                return true;
            }

            RestProtoUtil.POSTonPUT(
                Accounts.getPolicyURI(zoid, OrgPolicy.Policy.MAX_USERS.getName()),
                AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.MAX_USERS.getName()).setPolicyValue(String.valueOf(count)).build()
            );

            return true;
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
    }
    /**
     * Checks whether any confirmed email domain of the user is among the given org domains
     * 
     * 
     * @return true if one of the user's confirmed email domains is in orgDomains
     */
    private boolean addOrInviteUser(User user, Set<String> orgDomains) throws IAMException {
        if (user == null || orgDomains == null || orgDomains.isEmpty()) {
            return false;
        }
        Set<String> userDomains = getDomains(user, false);
        if (userDomains != null && userDomains.size() > 0) {
            for (String domain : userDomains) {
                if (orgDomains.contains(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    

    /**
     * Combines the migration check and the invite-mandate check
     */
    private boolean canAddMember(ServiceOrg sorg) throws IAMException {
        // Adding is refused only when conversion is supported, the org is migrated, and invites
        // are mandatory, all three together.
        if (Util.isConvertToOrgSupported(sorg.getOrgType()) && sorg.isMigratedToOrg() && sorg.isInviteMandate()) {
            return false;
        }
        return true;
    }


}
