package com.zoho.iam2.rest;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    private boolean checkReplyto(int orgType,String zsoid, String replyToEmail) throws IAMException
    {
        if(Util.isValid(replyToEmail))
        {
            User user = Util.USERAPI.getUser(replyToEmail);
            if(user == null)
            {
                return false;
            }
            UserEmail email = user.getEmail(replyToEmail);
            if(email == null || !email.isConfirmed()){
                return false;
            }
            if(user.isActiveGroup() && user.getZuid().equalsIgnoreCase(zsoid))
            {
                return true;
            }
            if(!user.isActive())
            {
                return false;
            }
            ServiceOrgMember sorgMem = Util.serviceOrgAPI.getMember(orgType,Long.valueOf(zsoid), user.getZUID());
            if(sorgMem != null && (sorgMem.isAdmin() || sorgMem.isModerator()))
            {
                return true;
            }

        }
        return false;
    }

    public  boolean  inviteUserToAssociatedServiceOrg(int orgType, int childOrgType,String childZsoid, Invitation invitation, String ipAddress, VOMap<Object>customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException
    {
        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long childZSOID = IAMUtil.getLong(childZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType,childZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        return inviteUser(orgType,invitation,ipAddress,customParam,sendMail,useCallback,skipAddingToServiceOrg,useServiceOrgLogo);
    }

    public  void inviteUsersToAssociatedServiceOrg(int orgType, int childOrgType, String childZsoid, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException
    {
        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long childZSOID = IAMUtil.getLong(childZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType,childZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        inviteUser(orgType,invitations,ipAddress,customParam,sendMail,useCallback,skipAddingToServiceOrg);
    }

    public boolean addUserToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, InvitedUser invitedUser) throws IAMException
    {
        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long childZSOID = IAMUtil.getLong(childZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType,childZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        if(invitedUser == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        long ZSOID = IAMUtil.getLong(zsoid);
        long zuid = IAMUtil.getLong(invitedUser.getZuid());
        ServiceOrgMember sorgMember = new ServiceOrgMember(zuid,invitedUser.getUserRole());
        return addMember(orgType,ZSOID,sorgMember);
    }

    public boolean addUsersToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, List<InvitedUser> invitedUsers) throws IAMException
    {
        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long childZSOID = IAMUtil.getLong(childZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType,childZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        if(invitedUsers == null || invitedUsers.size() == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        long ZSOID = IAMUtil.getLong(zsoid);
        List<ServiceOrgMember> sorgMembers = new ArrayList<ServiceOrgMember>();
        for(InvitedUser invitedUser  : invitedUsers)
        {
            long zuid = IAMUtil.getLong(invitedUser.getZuid());
            ServiceOrgMember sorgMember = new ServiceOrgMember(zuid,invitedUser.getUserRole());
            sorgMembers.add(sorgMember);
        }
        return addMembers(orgType,ZSOID,sorgMembers);
    }

    private JSONObject checkAndSetIPInCRMMarkData(long zsoid, JSONObject crmMarkData) {
        String remoteIP = null;
        try {            
            if(crmMarkData == null || !crmMarkData.has("IP_Address")) {
                if(IAMUtil.getCurrentRequest() != null) {
                    remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                    if (IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
                        if(crmMarkData != null) {
                            crmMarkData.put("IP_Address", remoteIP);
                        }else  {
                            crmMarkData = new JSONObject(); 
                            crmMarkData.put("IP_Address", remoteIP);
                        }
                    } else {
                        LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}",
                            new Object[]{zsoid, remoteIP});
                    }
                } else {
                    LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", zsoid);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}",
                new Object[]{zsoid, e});
        }

        return crmMarkData;
    }

    public boolean reInviteUserToAssociatedServiceOrg(int orgType, String zsoid, int assOrgType, String assZsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useServiceOrgLogo, boolean addUserToOrg) throws IAMException {

        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long assZSOID = IAMUtil.getLong(assZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(assOrgType, assZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        return reInviteUser(orgType, Long.parseLong(zsoid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useServiceOrgLogo, null, addUserToOrg);
    }

    public boolean convertToOrg(int orgType, String zsoid, String ownerZuid, boolean retainAdminRole) throws IAMException
    {
        return convertToOrg(orgType, zsoid, ownerZuid, retainAdminRole, null);
    }

    public boolean convertToOrg(int orgType, String zsoid, String ownerZuid, boolean retainAdminRole, String approverZuid) throws IAMException
    {
        if(!Util.isConvertToOrgSupported(orgType)) {
            throw new IAMException(IAMException.IAMErrorCode.SORG124);
        }

        if(IAMUtil.isValid(zsoid))
        {
            zsoid = zsoid.trim();
            long zsoidLongVal = Long.valueOf(zsoid);
            long zuidLongVal = -1;
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoidLongVal);
            if(serviceOrg == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            else if(!serviceOrg.isEnabled())
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            else if(serviceOrg.isMigratedToOrg())
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG116);
            }
            else if(serviceOrg.getParentZaaid() != -1 && !Util.toSkipParentValidation(orgType) && AccountsConstants.OrgType.isAppAccountType(serviceOrg.getParentOrgType())) {
                throw new IAMException(IAMException.IAMErrorCode.SORG120);
            }
            User currentUser = IAMUtil.getCurrentUser();
            if(currentUser == null) {
                LOGGER.log(Level.INFO, "current user not vaild while convert to org");
                return false;
            }

            if(IAMUtil.isValid(approverZuid)) {
                if(!currentUser.getZuid().equals(approverZuid)) {
                    LOGGER.log(Level.INFO, "currentUser and approver are not same. currentUserZuid : {0}, approverZuid : {1}", new Object[]{currentUser.getZuid(), approverZuid});
                    return false;
                }
            } else {
                if(!currentUser.getZuid().equals(ownerZuid)) {
                    LOGGER.log(Level.INFO, "currentUser and owner are not same. currentUserZuid : {0}, ownerZuid : {1}", new Object[]{currentUser.getZuid(), ownerZuid});
                    return false;
                }
            }

            ownerZuid = IAMUtil.isValid(ownerZuid) ? ownerZuid : String.valueOf(serviceOrg.getOwner());
            zuidLongVal = Long.parseLong(ownerZuid);
            ServiceOrgMember adminMemberObject = Util.serviceOrgAPI.getMember(orgType,zsoidLongVal,zuidLongVal);

            if(adminMemberObject == null || (!adminMemberObject.isAdmin() && !(Util.isModeratorAllowedToMigrate(orgType) && adminMemberObject.isModerator())))
            {
                 throw new IAMException(IAMException.IAMErrorCode.SORG124);
            }

            if(Util.serviceOrgAPI.getMemberCount(orgType,Long.valueOf(zsoid)) > 0)
            {
                User user = Util.USERAPI.getUserFromZUID(ownerZuid);

                if(user==null)
                {
                    throw new IAMException(IAMException.IAMErrorCode.U101);
                }

                if(user.isOrgUser() && !user.isOrgAdmin()) {
                    boolean allowedToMigrate = false;
                    OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
                    if(op.isClosedCentralOrg() && CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), user.getZUID(), AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName())) {
                        allowedToMigrate = true;
                    }

                    if(!allowedToMigrate && IAMUtil.isValid(approverZuid)) {
                        User approver = Util.USERAPI.getUserFromZUID(approverZuid);
                        if(approver != null && (approver.getZaid().equals(user.getZaid())) && approver.isOrgAdmin()) {
                            allowedToMigrate = true;
                        }
                    }

                    if(!allowedToMigrate) {
                        throw new IAMException(IAMException.IAMErrorCode.SORG110);
                    }
                }

                String zoid = checkAndGetZoid(user,orgType,serviceOrg);

                if(zoid != null)
                {
                    Map<String, ServiceOrgMember> memberMap = new HashMap<String, ServiceOrgMember>();
                    Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
                    if(membersIterator != null)
                    {
                        while(membersIterator.hasNext())
                        {
                            ServiceOrgMember member = membersIterator.next();
                            if(member.getZUID() != user.getZUID() && member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6) //skip the owner, external users and member types 5 and 6
                            {
                                memberMap.put(member.getZuid(),member);
                            }
                        }
                    }

                    if(!memberMap.isEmpty())
                    {

                        Set<String> domains =  getDomains(user,true);
                        boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid),memberMap.size());
                        if(!policyUpdate)
                        {
                            LOGGER.log(Level.WARNING,"Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}",new Object[]{zoid,zsoid});
                        }
                        checkAndMigrate(orgType,serviceOrg.getZsoid(),zoid,memberMap,domains,retainAdminRole);
                    }

                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
                    sorgB.setMigratedToOrg(true);
                    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                    RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType,zsoid,orgType),sorgB.build());
                    RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType,zsoid,orgType),
                            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder().setInviteMandate(true).build());

                    serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoidLongVal);
                    String logString = null;
                    if(serviceOrg != null) {
                        logString = "ServiceOrg Object" + serviceOrg.toXMLString();
                    } else {
                        logString = "ServiceOrg Null" + zsoid;
                    }
                    LOGGER.log(Level.INFO,logString);
                    return true;
                }
            }
        }
        else
        {
            LOGGER.log(Level.INFO,"Invalid ZSOID provided for convert to org");
        }
        return false;
    }

    private String checkAndGetZoid(User owner, int orgType,ServiceOrg serviceOrg) throws IAMException
    {
        String zoid = null;
        if(owner != null && serviceOrg != null)
        {
            if(!owner.isOrgUser()) //owner has no org yet, create one
            {
                zoid = String.valueOf(Util.ORGAPI.addOrg(serviceOrg.getOrgName(),serviceOrg.getOrgName(),owner.getZUID()));
            }
            else
            {
                zoid = owner.getZoid();
                Util.getValidatedOrg(zoid);
            }

            String zaaid = String.valueOf(serviceOrg.getZSOID());

            try
            {
                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                String appName = AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName();
                String screenName = "mig" + System.currentTimeMillis();

                AccountsProto.Account.AppAccount.AppAccountService appservice =  AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
                        .setSubServiceType(orgType)
                        .setAppName(appName)
                        .setDescription(serviceOrg.getDescription())
                        .setAccountStatus(serviceOrg.isEnabled() ? 1 : 0)
                        .setZuid(owner.getZuid())
                        .setIsExposed(serviceOrg.isExposed())
                        .setEnvironment(serviceOrg.getEnvironment())
                        .build();
                if(Accounts.getAppAccountURI(zoid, serviceOrg.getZsoid()).GET() == null ) //create the app account when it doesn't exist yet
                {
                    AccountsProto.Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder()
                            .setZaaid(zaaid)
                            .setServiceType(orgOrgType)
                            .setAppName(appName)
                            .setScreenName(screenName)
                            .setDisplayName(serviceOrg.getOrgName())
                            .setDescription(serviceOrg.getDescription())
                            .setAccountStatus(serviceOrg.isEnabled() ? 1 : 0)
                            .setZuid(owner.getZuid());

                    builder.addAppAccountService(appservice);
                    RestProtoUtil.POST(Accounts.getAppAccountURI(zoid, serviceOrg.getZsoid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build());
                }
                else
                {
                    Accounts.getAppAccountServiceURI(zoid, serviceOrg.getZsoid(), orgType).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(appservice);
                }
            }
            catch(ResourceException re)
            {
                if(re instanceof IAMException)
                {
                    throw (IAMException) re;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101,re);
            }

            CSPersistenceAPIImpl.addMemberInAppAccount(zoid, zaaid, owner.getZUID(), 2, true, null,true,orgType);

            return zoid;
        }

        return null;
    }
}
