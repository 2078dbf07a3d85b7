package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Service org operations backed by REST proto calls, including moving a service org and its
 * members into an org.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    private String checkAndGetZoid(User owner, int orgType,ServiceOrg serviceOrg) throws IAMException
    {
        String zoid = null;
        if(owner != null && serviceOrg != null){
            if(!owner.isOrgUser()){
                // A personal owner gets a new org named after the service org; an org owner's
                // existing zoid is reused.
                zoid = String.valueOf(Util.ORGAPI.addOrg(serviceOrg.getOrgName(),serviceOrg.getOrgName(), owner.getZUID()));
            }else{
                zoid = owner.getZoid();
            }
            String zaaid = String.valueOf(serviceOrg.getZSOID());
            try{
                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                String appName = AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName();
                // A time-based screen name keeps repeated migrations from colliding on the same
                // screen name.
                String screenName = "mig"+System.currentTimeMillis();
                AccountsProto.Account.AppAccount.AppAccountService appservice = AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setSubServiceType(orgType).setAppName(appName).setDescription(serviceOrg.getDescription()).setAccountStatus(serviceOrg .isEnabled() ? 1 : 0 ).setZuid(owner.getZuid()).setIsExposed(serviceOrg.isExposed()).setEnvironment(serviceOrg.getEnvironment()).build();
                // A new app account is created only if none exists for this zoid and zsoid;
                // otherwise just the service entry is added or updated.
                if(Accounts.getAppAccountURI(zoid, serviceOrg.getZsoid()).GET() == null)
                {
                    AccountsProto.Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder().setZaaid(zaaid).setServiceType(orgOrgType).setAppName(appName).setScreenName(screenName).setDisplayName(serviceOrg.getOrgName()).setDescription(serviceOrg.getDescription()).setAccountStatus( serviceOrg.isEnabled() ? 1 : 0 ).setZuid( owner.getZuid() );
                    builder.addAppAccountService(appservice);
                    RestProtoUtil.POST(Accounts.getAppAccountURI(zoid, serviceOrg.getZsoid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build());
                }
                else
                {
                    Accounts.getAppAccountServiceURI(zoid, serviceOrg.getZsoid(), Integer.valueOf( orgType )).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT( appservice );
                }
            } catch( ResourceException re ) 
            {
                // IAMExceptions pass through unchanged; any other resource failure is wrapped as
                // Z101.
                if (re instanceof IAMException){
                    throw ( IAMException )re;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101, re);
            }
            // The owner is added with role 2 only after the app account exists, since the
            // membership is stored under it.
            CSPersistenceAPIImpl.addMemberInAppAccount(zoid, zaaid, owner.getZUID(), 2, true, null, true, orgType );
            return zoid;
        }   
        // A null owner or service org creates nothing and returns null.
        return null;
    }

    private boolean checkAndMigrate(int orgType, String zsoid, String zoid, Map<String, ServiceOrgMember> memberMap, Set<String> domains, boolean retainAdminRole) { 
        // An orgType of -1 or an invalid zsoid returns false before any member is processed.
        if(orgType == -1 || !IAMUtil.isValid(zsoid)){
            return false;
        }               
        long zsoidLong = Long.parseLong(zsoid);
        // Result is discarded; this only makes a non-numeric zoid throw NumberFormatException
        // before any member is touched, outside the per-member catch.
        Long.parseLong(zoid);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

        // Each member is handled in its own try, so one failure is logged and skipped, and the
        // method still returns true.
        for (String zuid : memberMap.keySet()) {
            try {
                User userObj = Util.USERAPI.getUserFromZUID(zuid);
                if(userObj != null){
                    switch(userObj.getUserRealStatus()){
                        case 0:
                        case 1: {
                            ServiceOrgMember member = memberMap.get(zuid);     
                            // Admins and moderators map to role 1 and everyone else to 0;
                            // retainAdminRole false forces 0 for all.
                            int role = (member.isAdmin() || member.isModerator()) ? 1 : 0;
                            if(!retainAdminRole){
                                role = 0;
                            }
                            // Invitation mail goes out only to active users; inactive ones are
                            // invited silently.
                            boolean sendMail = userObj.isActive();
                            if(userObj.isOrgUser()){
                                // Only org users of this same zoid join directly; users of another
                                // org get a type 7 invitation instead.
                                if(userObj.getZoid().equalsIgnoreCase(zoid)){
                                    CSPersistenceAPIImpl.addMemberInAppAccount( zoid, zsoid,  userObj.getZUID(), role, true,null,true,orgType);
                                }else{
                                    if(userObj.getContactEmail() != null){
                                        String emailId = userObj.getContactEmail();
                                        
                                        ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI( orgOrgType, zsoid, orgType, emailId ));
                                        if(existingInvite != null){
                                            // The existing invitation is updated rather than
                                            // duplicated; its fields are kept and only the user
                                            // type and missing args are changed.
                                            ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
                                            invDetails.setUserType(7);
                                            if(IAMUtil.isValid(existingInvite.getArgsData())){
                                                try{
                                                    JSONObject args = new org.json.JSONObject(existingInvite.getArgsData());
                                                    // ZUID and ZOID already in the args are kept; only
                                                    // absent keys are filled in.
                                                    if(!args.has("ZUID")){
                                                        args.put("ZUID", zuid);
                                                    }
                                                    if(!args.has("ZOID")){
                                                        args.put("ZOID", zoid);
                                                    }
                                                    invDetails.setArgsData(args.toString());
                                                }catch(Exception e){    
                                                    LOGGER.log(Level.WARNING,"Exception while processing user {0} , zsoid {1}",new Object[]{zuid,zsoid});
                                                }
                                            }else{
                                                JSONObject args = new JSONObject();
                                                args.put("ZUID", zuid);
                                                args.put("ZOID", zoid);
                                                invDetails.setArgsData(args.toString());
                                            }
                                            AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI( orgOrgType, zsoid, orgType, emailId );
                                            RestProtoUtil.PUT(invUri.addAttribute( "allow.restrict", "true" ).addAttribute( "send.mail", sendMail ? "true" : "false" ).addAttribute( "send.default.template", "true" ), invDetails.build());
                                        }else{
                                            Invitation invite = new Invitation(zsoidLong, userObj.getContactEmail(), role, null, null, null);
                                            invite.setUserType(7);
                                            String ipAddress = null;
                                            // The IP is recorded only when this runs inside a
                                            // request; batch callers pass null.
                                            if(IAMUtil.getCurrentRequest() != null){
                                                ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                                            }
                                            JSONObject args = new JSONObject();
                                            args.put("ZUID", zuid);
                                            args.put("ZOID", zoid);
                                            invite.setArgsData(args.toString());                                        
                                            inviteUser(orgType, invite, ipAddress, null, sendMail);
                                        }
                                    }else{
                                        LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, migrateToOrg for zsoid: {1}", new Object[]{userObj.getZuid(),zsoid});
                                    }
                                    // The member type becomes 7 even when no contact email exists
                                    // and no invitation was sent.
                                    updateMemberType(orgType, zsoidLong, Long.parseLong(userObj.getZuid()), 7);
                                }
                            }else{
                                // A personal user joins directly only if a confirmed email domain
                                // matches one of the org domains; otherwise they are invited.
                                if(addOrInviteUser(userObj, domains)){
                                    CSPersistenceAPIImpl.addMemberInAppAccount( zoid, zsoid,  Long.parseLong(userObj.getZuid()), role, true,null,true,orgType);
                                }else{
                                    if(userObj.getContactEmail() != null){
                                        String emailId = userObj.getContactEmail();
                                        ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI( orgOrgType, zsoid, orgType, emailId ));
                                        if(existingInvite != null){
                                            ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
                                            invDetails.setUserType(7);
                                            if(IAMUtil.isValid(existingInvite.getArgsData())){
                                                try{
                                                    JSONObject args = new org.json.JSONObject(existingInvite.getArgsData());
                                                    if(!args.has("ZUID")){
                                                        args.put("ZUID", zuid);
                                                    }
                                                    if(!args.has("ZOID")){
                                                        args.put("ZOID", zoid);
                                                    }
                                                    invDetails.setArgsData(args.toString());
                                                }catch(Exception e){
                                                    LOGGER.log(Level.WARNING,"Exception while processing user {0} , zsoid {1}",new Object[]{zuid,zsoid});            
                                                }
                                            }else{
                                                JSONObject args = new JSONObject();
                                                args.put("ZUID", zuid);
                                                args.put("ZOID", zoid);
                                                invDetails.setArgsData(args.toString());
                                            }
                                            AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI( orgOrgType, zsoid, orgType, emailId );
                                            RestProtoUtil.PUT(invUri.addAttribute( "allow.restrict", "true" ).addAttribute( "send.mail", sendMail ? "true" : "false" ).addAttribute( "send.default.template", "true" ), invDetails.build());
                                        }else{
                                            Invitation invite = new Invitation(zsoidLong, userObj.getContactEmail(), role, null, null, null);
                                            invite.setUserType(7);
                                            String ipAddress = null;
                                            if(IAMUtil.getCurrentRequest() != null){
                                                ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                                            }
                                            JSONObject args = new JSONObject();
                                            args.put("ZUID", zuid);
                                            args.put("ZOID", zoid);
                                            invite.setArgsData(args.toString());                                        
                                            inviteUser(orgType, invite, ipAddress, null, sendMail);
                                        }   
                                    }else{
                                        LOGGER.log(Level.WARNING, "Personal User found {0} has no contact email, migrateToOrg for zsoid: {1}", new Object[]{userObj.getZuid(),zsoid});
                                    }     
                                    updateMemberType(orgType, zsoidLong, Long.parseLong(userObj.getZuid()), 7);
                                }
                            }
                            break;
                        }
                        // Closed users are skipped without adding or inviting them.
                        case 2:
                            LOGGER.log(Level.WARNING, "Closed User found {0} during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                            break;
                        default:
                            LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                    }
                }else{
                    LOGGER.log(Level.WARNING, "User {0} Not found during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                }
            }catch(Exception e){
                LOGGER.log(Level.WARNING, "Exception while migrating user {0} zsoid: {1}. Exception: {2}", new Object[]{zuid, zsoid, e});
            }
        }
        return true;
    }

    private Set<String> getDomains(User user, boolean includeOrg) throws com.adventnet.iam.IAMException {
        if(user == null){
            return null;
        }
        Set<String> domains = new HashSet<>();
        // Org domains are included only for org users and only when isVerified or
        // isRegisteredByZoho holds.
        if(includeOrg && user.isOrgUser()){
            List<com.adventnet.iam.OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(user.getZOID());
            if(orgDomains != null && !orgDomains.isEmpty()){
                for (com.adventnet.iam.OrgDomain domain : orgDomains) {
                    if(domain.isVerified() || domain.isRegisteredByZoho()){
                        domains.add(domain.getDomainName());
                    }
                }
            }
        }        
        ArrayList<UserEmail> emails = user.getConfirmedEmailIds();
        if(emails != null && !emails.isEmpty()){
            for (UserEmail email : emails) {
                String domain = IAMUtil.getDomainFromEmail(email.getEmailId());
                if(domain != null){
                    domains.add(domain);
                }
            }
        }   
        // Returns null rather than an empty set when only common mail domains remain.
        domains = filteredDomains(domains);
        if(domains.isEmpty()){
            return null;
        }     
        return domains; 
    }

    private Set<String> getOrgDomains(long zoid) {
        Set<String> domains = null;
        // Any lookup failure is logged and treated as having no org domains, giving null.
        try {
            List<OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(zoid);
            if (orgDomains != null && !orgDomains.isEmpty()) {
                domains = new HashSet<>();
                for (com.adventnet.iam.OrgDomain domain : orgDomains) {
                    if(domain.isVerified() || domain.isRegisteredByZoho()){
                        domains.add(domain.getDomainName());
                    }
                }
                domains = filteredDomains(domains);        
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching org domains zoid: {0}. Exception: {1}", new Object[] { zoid, e });
        }
        // An org whose domains were all filtered out also gives null, never an empty set.
        if(domains != null && domains.isEmpty()){
            return null;
        }
        return domains;
    }
    private Set<String> filteredDomains(Set<String> domains){
        // The configured list replaces the default completely; entries are comma-split without
        // trimming, so spaces in the setting stop a match.
        String commonDomains = AccountsConfiguration.getConfiguration("common.email.domains","gmail.com,outlook.com,live.com,hotmail.com,zoho.com,zohomail.com,mail.ru,zohotest.com,zohomail.eu,zohomail.com.au,zohomail.cn,zoho.cn,zoho.au,zoho.in,zoho.eu,zoho.jp,localzoho.com");
        String[] domainArray = commonDomains.split(",");
        for(int i=0;i<domainArray.length;i++){
            // Matching is exact and case-sensitive, and the caller's set is modified in place.
            if(domains.contains(domainArray[i])){
                domains.remove(domainArray[i]);
            }
        }
        return domains;
    }
    private boolean updateMaxOrgUsersCount(long zoid, int newUsersCount) throws IAMException {
        OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);
        if (orgPolicy != null) {
            long orgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid);
            long totalAllowedUsersCount = orgUsersCount + newUsersCount;
            int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
            if (totalAllowedUsersCount >= maxAllowedUsers) {
                // When current users plus new ones reach the limit, the limit becomes that total
                // plus 10% (integer division). Example: 95 users, 10 new, limit 100 gives 105, so
                // the limit is set to 115.
                totalAllowedUsersCount = totalAllowedUsersCount + (totalAllowedUsersCount / 10);
                return Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(totalAllowedUsersCount));
            }
            // No raise is needed, so this still reports success; only a missing policy returns
            // false.
            return true;
        } else {
            return false;
        }
    }

    public boolean updateMaxOrgUsers(int orgtype, String zsoid, long count) throws IAMException {
        // Requests above the configured cap, 2000 by default, are rejected before any lookup.
        if (Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000")) < count) {
            throw new IAMException(IAMException.IAMErrorCode.O129);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgtype, Long.parseLong(zsoid));
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // Only service orgs already migrated to the org model have an org policy to raise.
        if (!serviceOrg.isMigratedToOrg()) {
            LOGGER.log(Level.INFO, "ServiceOrg not MigrateToOrg Model, OrgType {0} Zsoid {1}", new Object[]{orgtype, zsoid});
            throw new IAMException(IAMException.IAMErrorCode.SORG112);
        }
        // The zsoid is used as the app account id to find the owning org.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }
        long zoid = Util.getLong(zaid);
        long activeSorgMembersCount = Util.serviceOrgAPI.getMemberCount(orgtype, zsoid, 1);
        long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);
        // Adds 10% headroom, then the org users who are not members of this service org. Example:
        // count 200 becomes 220; with 500 active org users and 300 active members it becomes 420.
        count = count + count/10;
        count = count + (activeOrgUsersCount - activeSorgMembersCount);
        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
        // The policy is only ever raised here, never lowered; a limit that already fits returns
        // true without a write.
        if (count <= policy.getMaxAllowedUsers()) {
            return true;
        }
        return Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(count));
    }

    private boolean addOrInviteUser(User user, Set<String> orgDomains) throws IAMException {
        // No org domains means no user can be added directly, so all are invited.
        if(user == null || orgDomains == null || orgDomains.isEmpty()){
            return false;
        }
        Set<String> userDomains = getDomains(user, false);
        if(userDomains != null && userDomains.size() > 0){
            for(String domain : userDomains){
                if(orgDomains.contains(domain)) {
                        return true;
                }                    
            }
        }
        return false;
    }    

    private boolean canAddMember(ServiceOrg sorg) throws IAMException {
        // Members cannot be added directly only when the type supports conversion, the org is
        // migrated, and invitation is mandatory.
        if(Util.isConvertToOrgSupported( sorg.getOrgType() ) && sorg.isMigratedToOrg() && sorg.isInviteMandate()){
            return false;
        }
        return true;
    }
}
