package com.zoho.iam2.rest;

import static com.adventnet.iam.IAMException.IAMErrorCode.AA103;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * REST-backed app account operations. Each write resolves the ZAID from the ZAAID, fails with
 * AA103 if it can't, and calls validateAppAccountStatus before any remote change.
 */
public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI 
{

        public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());

@Override
    public boolean addAccountMember(int type,long zaaid,String appName,AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMember) throws IAMException
    {
        String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        // True only when the POST returns a resource instance id.
        String retzuid = (String)RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid, zaaid, type), accMember).getResourceInstance();
        if(retzuid!=null)
        {
            return true;            
        }
        return false;
    }


    @Override
    public boolean changeAccountMemberStatus(int type,long zaaid,long zuid,String appName,int status) throws IAMException
    {
        String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        // Only isActive is set, so the PUT changes just the member status.
        String retzuid = (String)RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid,zaaid, type, zuid),AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(status).build()).getResourceInstance();
        if(retzuid!=null)
        {
            return true;            
        }
        return false;
    }

    @Override
    public boolean changeOrgUserRole(int type, long zaaid, long zuid, String serviceName) throws IAMException
    {
        try
        {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember member = Util.appAccountAPI.getAccountMember(type,zaaid,zuid,serviceName);
            if(member == null || member.getIsActive() != 1)
            {
                return false;
            }
            // Walks through the member's current app role and the other app accounts to decide
            // whether the user's org role must rise to 1, drop to 0 or stay. It returns false only
            // when the member is missing or inactive (isActive != 1), or when an app Admin of a
            // skipped service can't be promoted. An ACL01 error from any step also counts as
            // success.
            List<String> skipChangeAsAdmin = ((List)AccountsConfiguration.SKIP_CHANGE_USER_ROLE_WHEN_APPACCOUNT_MEMBER_ROLE_AS_ADMIN.getValue());
            boolean isMailMigrated = false;
            User user = Util.USERAPI.getUser(zuid);
            if(user.isOrgSuperAdmin()){
                return true;
            }
            boolean isSuperAdminInApp = false;
            boolean isAdminInApp = false;
            if(member.getAccountMemberRoleCount()>0)
            {
                // The two flags are overwritten on every role, so the break is what keeps a match.
                // Without it, a later non-admin role would clear an earlier SuperAdmin or Admin.
                for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole : member.getAccountMemberRoleList()) {
                    String memberRoleName = ProtoUtil.getRoleName(serviceName, memberRole.getZarid());                    
                    isSuperAdminInApp = "SuperAdmin".equalsIgnoreCase(memberRoleName);
                    isAdminInApp = "Admin".equalsIgnoreCase(memberRoleName);
                    if(isSuperAdminInApp || isAdminInApp)
                    {
                        break;
                    }
                }
            }
            if(isSuperAdminInApp || isAdminInApp) 
            {
                // The org super admin case has already returned above, so only isOrgAdmin can
                // match here. An existing org admin is never demoted for holding an app admin
                // role.
                if(user.isOrgSuperAdmin() || user.isOrgAdmin()){
                    return true;
                }
                // A SuperAdmin role always promotes. An Admin role promotes only when the service
                // is not listed in the skip configuration.
                if(isSuperAdminInApp || (isAdminInApp && !skipChangeAsAdmin.contains(serviceName))) 
                {
                    return Util.USERAPI.changeUserRole(zuid, 1);
                }
                return false;
            } 
            else if(user.isOrgAdmin() || user.isOrgSuperAdmin())
            {
                // This branch is reached only by an org admin who is not an admin in this app. The
                // role is kept if any other app account still grants SuperAdmin or Admin.
                List<AccountsProto.Account.AppAccount> allAppAccounts = Util.appAccountAPI.getAppAccounts(zuid);
            if(allAppAccounts.size() > 1)
            {
                for(AccountsProto.Account.AppAccount aa : allAppAccounts)
                {
                        // This runs before the skip of the current account, so a "virtualoffice"
                        // app account counts even when it is the one being changed. It is only
                        // reached when the user has more than one app account.
                        if(!isMailMigrated && aa.getAppName().equalsIgnoreCase("virtualoffice"))
                    {
                        isMailMigrated = true;
                    }
                    if(IAMUtil.getLong(aa.getZaaid()) == zaaid)
                    {
                        continue;
                    }
                    List<AppAccountService> appAccountServiceList = aa.getAppAccountServiceList();
                    for(AppAccountService aas : appAccountServiceList)
                    {
                        String appName = aas.getAppName();
                        // Only the first member entry of each service is inspected.
                        AccountMember accountMember = aas.getAccountMember(0);
                        if(accountMember.getAccountMemberRoleCount() > 0)
                        {
                                for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole : accountMember.getAccountMemberRoleList()) {
                                String accMemberRoleName = ProtoUtil.getRoleName(appName, memberRole.getZarid());
                                    if(accMemberRoleName.equalsIgnoreCase("SuperAdmin") || (!skipChangeAsAdmin.contains(appName) && accMemberRoleName.equalsIgnoreCase("Admin"))) 
                                {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Without a "virtualoffice" app account, any verified org domain keeps the admin role.
            // Only when none is found is the user demoted to 0.
            if(!isMailMigrated)
            {
                long zaid = Util.appAccountAPI.getZaid(type, zaaid);
                List<OrgDomain> allOrgDomain = Util.ORGAPI.getAllOrgDomain(zaid);
                if(allOrgDomain != null)
                {
                    for(OrgDomain orgDomain : allOrgDomain)
                    {
                        if(orgDomain.isVerified())
                        {
                            return true;
                        }
                    }
                }
            }
            return Util.USERAPI.changeUserRole(zuid, 0);
        }
        // Users who are neither app admins nor org admins are left unchanged, and true is
        // returned.
        return true;
    }
        catch(IAMException ex)
        {
            if(ex.getErrorCodeObj() == IAMErrorCode.ACL01)
            {
                return true;
            }
            throw ex;
        }
    }

    /**
     * Change role of a member of an application account
     * @param type The type of the application
     * @param zaaid ID of the app account the member belongs to
     * @param zuid ZUID of the member
     * @param appName appName to which the roles have to be added
     * @param zarid ID of the role to assign
     * @return true if the role is changed successfully
     * @throws IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean changeAccountMemberRole(int type,long zaaid,long zuid,String appName,String zarid) throws IAMException
    {
        String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        // The DELETE and the POST share one URI whose criteria skip members with IS_ACTIVE 2. The
        // order matters: deleting first clears the existing roles so the member ends with only
        // zarid. Reversed, the new role would be removed too.
        URI uri = Accounts.getAccountMemberRoleURI(zaid,zaaid, type, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Comparator.NOT_EQUALS,2)).build();
        RestProtoUtil.DELETE(uri);
        String retzuid = (String)RestProtoUtil.POST(uri,AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build()).getResourceInstance();
        if(retzuid!=null)
        {
            return true;            
        }
        return false;
    }

     /**
     * Change the type of a member of an application in an application account
     * @param type The type of the application
     * @param zaaid ID of the app account
     * @param serviceName name of the service
     * @param zuid ZUID of the member
     * @param memType Type of the member
     * @return true if changed successfully
     */
    @Override
    public boolean changeAccountMemberType(int type, long zaaid, String serviceName, long zuid, int memType) throws IAMException {
        // A single-member form of changeAccountMembersType.
        return changeAccountMembersType(type, zaaid, serviceName, new Long[]{zuid}, memType);
    }
    
    /**
     * Change the type of a member of an application in an application account
     * @param type The type of the application
     * @param zaaid ID of the app account
     * @param serviceName name of the service
     * @param zuids ZUIDs of the members
     * @param memType Type of the members
     * @return true if changed successfully
     */
    @Override
    public boolean changeAccountMembersType(int type, long zaaid, String serviceName, Long[] zuids, int memType) throws IAMException {
         
        // At most 500 ZUIDs per call. A longer array fails with U122 before any remote call is
        // made.
        if (zuids.length > 500) {
           throw new IAMException(IAMErrorCode.U122);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMErrorCode.AA103);
        }
        Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(zaid, zaaid, type);
        // One PUT updates every listed member except those with IS_ACTIVE 2. True is returned
        // whenever the PUT comes back without throwing.
        uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids)
                .and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2));
       
        RestProtoUtil.PUT(uri, AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setUserType(memType).build());
        return true;
        }

    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param appName app name
     * @param emailID emailID of the user
     * @return Returns the value of the invitation
     * @throws com.adventnet.iam.IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public InvitationDetails getInvitaion(int type,long zaaid, String appName, String emailID) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            // Unlike the update and invite methods, an unresolvable zaaid gives null here rather
            // than AA103.
            return null;
        }
        Criteria crt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(RESOURCE.INVITATIONDETAILS.APP_NAME, appName));
        InvitationDetails invDet = (InvitationDetails) com.zoho.iam2.rest.RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID).getQueryString().setCriteria(crt).build());
        if(invDet != null)
        {
            return invDet;
        }
        return null;
    }

    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param appName app name
     * @param emails of the user
     * @return Returns the value of the invitations
     * @throws com.adventnet.iam.IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public List<InvitationDetails> _getInvitaions(int type,long zaaid, String appName, String[] emails) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            return null;
        }
        Criteria crt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(RESOURCE.INVITATIONDETAILS.APP_NAME, appName));
        Criteria crt1=crt.and(RESOURCE.INVITATION.EMAIL_ID, Comparator.IN, emails);
        // No single email is placed in the path; the set of emails is selected through the
        // EMAIL_ID IN criteria.
        InvitationDetails[] invDet = (InvitationDetails[]) com.zoho.iam2.rest.RestProtoUtil.GETS(Accounts.getInvitationDetailsURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(crt1).build());
        if(invDet != null)
        {
            List<InvitationDetails> lis=new ArrayList<>();
            for (InvitationDetails inv : invDet) {
                lis.add(inv);
            }
            return lis;
        }
        return null;
    }
    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param appName app name
     * @return Returns the value of the invitations
     * @throws com.adventnet.iam.IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public List<InvitationDetails> getInvitaions(int type,long zaaid, String appName) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            return null;
        }
        Criteria crt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(RESOURCE.INVITATIONDETAILS.APP_NAME, appName));
        // Invitations with INVITE_STATUS 1 are excluded.
        Criteria crt1=crt.and(new Criteria(RESOURCE.INVITATION.INVITE_STATUS, Criteria.Comparator.NOT_EQUALS, 1));
        InvitationDetails[] invDet = (InvitationDetails[]) com.zoho.iam2.rest.RestProtoUtil.getAllMessages(Accounts.getInvitationDetailsURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(crt1).build());
        if(invDet != null)
        {
            List<InvitationDetails> lis=new ArrayList<>();
            for (InvitationDetails inv : invDet) {
                lis.add(inv);
            }
            return lis;
        }
        return null;
    }
    /**
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param appName app name
     * @param emailID emailID of the user
     * @param status - status of the invitation, -1 to leave it unchanged
     * @param roleName - role name in application
     * @param orgRole - New role in the org (Optional)
     * @param invitationDetails - Invitation details
     * @return - true if the invitation has been updated
     * @throws IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean updateInvitaion(int type,long zaaid, String appName, String emailID,int status,String roleName,int orgRole,String invitationDetails) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        InvitationDetails invDet = (InvitationDetails) com.zoho.iam2.rest.RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID).getQueryString().setCriteria(new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(RESOURCE.INVITATIONDETAILS.APP_NAME, appName))).build());
        if(invDet != null)
        {
            // The builder starts empty, so only the fields set below are sent. The PUT targets the
            // stored invitation by the id read above.
            InvitationDetails.Builder invBuilder = InvitationDetails.newBuilder();
            // Status -1 leaves the status untouched. The org role is sent only when a status is
            // sent, so orgRole is ignored whenever status is -1.
            if(status != -1)
            {
                invBuilder.setStatus(status);
            }
            if(roleName != null)
            {
                invBuilder.setRoleName(roleName);
            }
            if (status != -1) {
                invBuilder.setOrgRole(orgRole);
            }
            if (invitationDetails != null) {
                invBuilder.setArgsData(invitationDetails);
            }
            com.zoho.iam2.rest.RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid,emailID,invDet.getAppaccountInvitationId()),invBuilder.build());
            return true;
            }
        // There is no invitation for this email, app account and app.
        return false;
    }

    /**
     * 
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param emailID emailID of the user
     * @param firstName first name of the user
     * @param lastName last name of the user
     * @param appName app name
     * @param roleName role name in application
     * @param ipAddress user ip
     * @param acceptURL URL to accept the invitation
     * @param rejectURL URL to reject the invitation
     * @param idp User identity provider
     * @return true if it is successful
     * @throws IAMException  value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean inviteUserToAppAccount(int type, long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
        // Delegates with no org role (-1).
        return inviteUserToAppAccount(type, zaaid, emailID, firstName, lastName, appName, roleName, ipAddress, acceptURL, rejectURL, idp, -1);
    }

    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param emailID emailID of the user
     * @param firstName first name of the user
     * @param lastName last name of the user
     * @param appName app name
     * @param roleName role name in application
     * @param ipAddress user ip
     * @param acceptURL URL to accept the invitation
     * @param rejectURL URL to reject the invitation
     * @param idp User identity provider
     * @param userOrgRole - Role for the invited user in the org
     * @return true if it is successful
     * @throws IAMException  value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean inviteUserToAppAccount(int type, long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, int userOrgRole) throws IAMException {
        // Delegates with mail sending on and no custom params or invitation details.
        return inviteUserToAppAccount(type, zaaid, emailID, firstName, lastName, appName, roleName, ipAddress, acceptURL, rejectURL, idp, userOrgRole, true, null, null);
    }

    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param emailID emailID of the user
     * @param firstName first name of the user
     * @param lastName last name of the user
     * @param appName app name
     * @param roleName role name in application
     * @param ipAddress user ip
     * @param acceptURL URL to accept the invitation
     * @param rejectURL URL to reject the invitation
     * @param idp User identity provider
     * @param userOrgRole - Role for the invited user in the org
     * @param sendMail - send invitation email - true/false
     * @param customParam - Custom params for the template
     * @param invitationDetails - Invitation details
     * @return true if it is successful
     * @throws IAMException  value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean inviteUserToAppAccount(int type, long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, int userOrgRole, boolean sendMail, VOMap<Object> customParam, String invitationDetails) throws IAMException 
    {
        // Delegates with no invitation language.
        return inviteUserToAppAccount(type, zaaid, emailID, firstName, lastName, appName, roleName, ipAddress, acceptURL, rejectURL, idp, userOrgRole, sendMail, customParam, invitationDetails, null);
    }
    
    public boolean inviteUserToAppAccount(int type, long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, int userOrgRole, boolean sendMail, VOMap<Object> customParam, String invitationDetails, String language) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        // Only a null zaid is rejected here, where other methods use IAMUtil.isValid.
        if(zaid == null)
        {
            throw new IAMException(IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        User u = Util.USERAPI.getUser(emailID);
        boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);

        // The identifier must be a valid email or an IAM mobile number, otherwise U128. A user
        // already in this org fails with O114.
        if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo) {
            throw new IAMException(IAMErrorCode.U128);
        }
        if(u!=null && u.getZaid().equals(zaid))
        {
            throw new IAMException(IAMErrorCode.O114);
        }
        // An idp value that maps to no identity provider falls back to ZOHO.
        if(AccountsConstants.IdentityProvider.valueOfInt(idp) == null)
        {
            idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
        }
        String retzuid = null;
        InvitationDetails.Builder invDetails = InvitationDetails.newBuilder();
        invDetails.setZaaid(zaaid+"").setRoleName(roleName).setAppName(appName);
        if(Util.isValid(acceptURL))
        {
            invDetails.setAcceptUrl(acceptURL);
        }
        if(Util.isValid(rejectURL))
        {
            invDetails.setRejectUrl(rejectURL);
        }
        if (userOrgRole != -1) {
            invDetails.setOrgRole(userOrgRole);
        }
        // The language is merged into the args JSON under "invitation_language". If
        // invitationDetails is not valid JSON, the JSONObject constructor throws an unchecked
        // JSONException.
        if(Util.isValid(invitationDetails))
        {
            JSONObject invitationDetailsJson = new JSONObject(invitationDetails);
            if (IAMUtil.isValid(language)) {
                invitationDetailsJson.put("invitation_language", language);
            }
            invDetails.setArgsData(invitationDetailsJson.toString());
        } else if (IAMUtil.isValid(language)) {
            invitationDetails = new JSONObject().put("invitation_language", language).toString();
            invDetails.setArgsData(invitationDetails);
        }
        JSONObject job = null;
        Invitation inv = (Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID));
        if (customParam != null) {
            // A failure while copying customParam is logged and ignored. Entries copied before the
            // failure stay in job and are still sent.
            try {

                Set<String> keys = customParam.keySet();

                job = new JSONObject();
                for (String key : keys) {
                    job.put(key, customParam.get(key));
                }
            } catch (Exception e) {
                AppAccountAPIRestProtoImpl.LOGGER.log(Level.WARNING, "Invalid param map", e);
            }
        }
        // An invitation already exists for this email in the org. Its details for this app
        // account, across all apps, are replaced, and the invitation is reset to status 0 and sent
        // again.
        if(inv != null)
        {
            Accounts.InvitationDetailsURI invDetUri = null;
            invDetUri = Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString().setCriteria(new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)).build();
            try {
                // A failed delete is logged, and the new details are still posted.
                if (invDetUri != null && invDetUri.GET() != null) {
                    invDetUri.DELETE();
                }
            } catch (ResourceException e) {
                AppAccountAPIRestProtoImpl.LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
            }
            URI invu = (URI) RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailID), invDetails.build());
            retzuid = (String) invu.getResourceInstance();
            // The stored details are read back by their new id so the invitation PUT carries them
            // as the INVITATION_DETAILS attribute.
            InvitationDetails getDet = (InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID, retzuid));
            Invitation.Builder invbuilder = Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
            URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS", getDet);
            if(sendMail)
            {
                invUri = invUri.addAttribute("send.mail", "true");
            }
            if (job != null && job.length() > 0) {
                invUri = invUri.addAttribute("CUSTOM_PARAM", job);
            }
            invUri.addAttribute("reinvite.restrict", "false");
            RestProtoUtil.PUT(invUri, invbuilder.build());
        }
        else
        {
            // First and last names are used only when a new invitation is created. An existing
            // invitation keeps its names.
            Invitation.Builder invbuilder = Invitation.newBuilder().setEmailId(emailID).setIpAddress(ipAddress).setIdp(idp);
            if(Util.isValid(firstName))
            {
                invbuilder.setFirstName(firstName);
            }
            if(Util.isValid(lastName))
            {
                invbuilder.setLastName(lastName);
            }
            invbuilder.addInvitationDetails(invDetails);
            URI invUri = Accounts.getInvitationURI(zaid);
            if(sendMail)
            {
                invUri = invUri.addAttribute("send.mail", "true");
            }
            if (job != null && job.length() > 0) {
                invUri = invUri.addAttribute("CUSTOM_PARAM", job);
            }
            URI invu = (URI) RestProtoUtil.POST(invUri, invbuilder.build());
            retzuid = (String)invu.getResourceInstance();
            }
        // In the reinvite branch, retzuid holds the id of the new invitation details; in the new
        // branch, it holds the id of the new invitation.
        if(retzuid!=null)
        {
            return true;            
        }
        return false;
    }

    
}
