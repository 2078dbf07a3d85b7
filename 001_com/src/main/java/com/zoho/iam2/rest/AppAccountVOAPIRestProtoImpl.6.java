package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI {

    public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

    public boolean disassociateDirectoryAppAccount(int type, long zaaid) throws IAMException {

        int orgType = ServiceOrgUtil.getconvertedOrgType(type, true);

        AppAccount aa = Util.appAccountVOAPI.getAppAccount(type, zaaid);

        long existingParentZaaid = (aa.getDirectoryZaaid() != -1) ? aa.getDirectoryZaaid() : -1;
        if (existingParentZaaid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA110);
        }

        if (orgType == type) {
            Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getZOID(), zaaid);
            aaURI.addAttribute("aa.disassociate.parentappaccount", "true");
            RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.newBuilder()
                    .setDirectoryZaaid("-1")
                    .build());
        } else {
            Accounts.AppAccountServiceURI aaURI = Accounts.getAppAccountServiceURI(aa.getZOID(), zaaid, type);
            aaURI.addAttribute("aa.sync.parentappaccount", "true");
            RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
                    .setDirectoryZaaid("-1")
                    .build());
        }
        return true;
    }

    public boolean addAppAccountEmail(int type, long zaaid, String emailId) throws IAMException {
        return addAppAccountEmail(type, zaaid, emailId, null);
    }

    public boolean addAppAccountEmail(int type, long zaaid, String emailId, String password) throws IAMException {

        if (!IAMUtil.isValidEmailId(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U104); //Invalid email-Id
        }
        if (Util.USERAPI.isEmailExist(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U106); //emailid already exist
        }

        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
        validateAppAccountStatus(appAcc);

        validateCurrentUserRoleForAPIAccess(type, String.valueOf(appAcc.getZOID()), zaaid, "addAppAccountEmail", true);

        AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).build();
        User user = Util.USERAPI.getUser(zaaid);
        String referrer = null;
        AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(type, false, true);
        Service service = Util.SERVICEAPI.getService(ot.getServiceName());
        if (service != null) {
            referrer = service.getWebUrl();
        } else {
            referrer = Util.getIAMURL();
        }
        if (user == null) {
            AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zaaid))
                    .setDisplayName(appAcc.getScreenName())
                    .setFirstName(appAcc.getScreenName())
                    .setUserStatus(3)
                    .setUserType(AccountsConstants.UserType.GROUP.name().toLowerCase())
                    .setReferrer(referrer)
                    .addUserEmail(ue);
            if (password != null) {
                AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder()
                        .setPassword(password)
                        .build();
                uB.setPassword(p);
            }
            RestProtoUtil.POST(Accounts.getUserURI(appAcc.getZOID())
                    .addAttribute("SERVICE_NAME", ot.getServiceName()), uB.build());
        } else if (!user.isGroup()) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        } else if (password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password)) {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        } else {
            RestProtoUtil.POST(Accounts.getUserEmailURI(appAcc.getZOID(), user.getZUID())
                    .addAttribute("SERVICE_NAME", ot.getServiceName()), ue);
        }
        return true;
    }

    public boolean deleteAppAccountEmail(int type, long zaaid, String emailId) throws IAMException {

        //validations
        if (!IAMUtil.isValidEmailId(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U104); //Invalid email-Id
        }

        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);

        validateAppAccountStatus(appAcc);
        if (appAcc.getAccountStatus() != 2) {
            validateCurrentUserRoleForAPIAccess(type, String.valueOf(appAcc.getZOID()), zaaid, "deleteAppAccountEmail", true);
        }

        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(appAcc.getZOID(), zaaid, emailId);
        return RestProtoUtil.DELETE(emailuri);
    }

    public boolean resetAppAccountPassword(int type, long zaaid, String newPassword) throws IAMException {

        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);

        validateAppAccountStatus(appAcc);
        validateCurrentUserRoleForAPIAccess(type, String.valueOf(appAcc.getZOID()), zaaid, "resetAppAccountPassword", true);

        return CSPersistenceAPIImpl.resetPassword(zaaid, newPassword);

    }

    public boolean deleteAppAccountLogo(int type, long zaaid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (zaid != null) {
            return RestProtoUtil.DELETE(Accounts.getAppAccountLogoURI(zaid, zaaid));
        }
        return false;
    }

    public boolean deleteAppAccountFavicon(int type, long zaaid) throws IAMException {
        try {
            return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            return false;
        }
    }

    public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid, String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException {
        validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, invokerMethod, isPartnerAdminAllowed, true);
    }

    public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid, String invokerMethod, boolean isPartnerAdminAllowed, boolean isAAppAccountAdminAllowed) throws IAMException {

        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser != null && currentUser.isOrgAdmin() && currentUser.getZaid().equals(zaid)) {
            return;
        } else if (currentUser != null && isAAppAccountAdminAllowed && isAppAccountAdmin(type, zaid, zaaid, currentUser.getZUID())) {
            return;
        } else {
            boolean result = false;
            Org apiOrg = null;
            long zoid = IAMUtil.getLong(zaid);
            if (isPartnerAdminAllowed) {
                apiOrg = Util.ORGAPI.getOrg(zoid);
                result = currentUser != null && currentUser.isPartnerAdmin() && apiOrg.getParentZAID() == currentUser.getZOID();
            }
            if (!result) {
                apiOrg = (isPartnerAdminAllowed) ? apiOrg : Util.ORGAPI.getOrg(zoid);
                if (apiOrg != null && apiOrg.getOrgContact() == -1) {
                    result = true;
                }
            }
            String[] roles = {"IAMAdmininistrator", "IAMSupportAdmin"};

            if (!result) {
                if (!Util.isUserinIAMRole(currentUser, roles)) {
                    LOGGER.log(Level.INFO, "ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod, zaid, currentUser});
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            }
        }
    }

    //true when the user holds the SuperAdmin or Admin role in any service of the app account
    private boolean isAppAccountAdmin(int type, String zaid, long zaaid, long zuid) throws IAMException {
        List<AccountsProto.Account.AppAccount.AppAccountService> appServices = null;
        appServices = getAppAccountServices(zaid, zaaid);
        if(appServices == null) {
            return false;
        }
        for (AccountsProto.Account.AppAccount.AppAccountService apS : appServices) {
            AccountMember appAccountMember = Util.appAccountVOAPI.getMember(apS.getSubServiceType(), zaaid, zuid);
            if (appAccountMember != null) {

                String superAdminZarid = ProtoUtil.getZarid(apS.getAppName(), "SuperAdmin", false);
                String adminZarid = ProtoUtil.getZarid(apS.getAppName(), "Admin", false);

                if (appAccountMember.getZarids() != null) {
                    for (String role : appAccountMember.getZarids()) {
                        if (role.equalsIgnoreCase(superAdminZarid) || role.equalsIgnoreCase(adminZarid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private List<AccountsProto.Account.AppAccount.AppAccountService> getAppAccountServices(String zaid, long zaaid) throws IAMException {
        Accounts.AppAccountServiceURI aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid);
        AccountsProto.Account.AppAccount.AppAccountService[] aas = (AccountsProto.Account.AppAccount.AppAccountService[]) RestProtoUtil.getAllMessages(aasURI);
        if(aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }

    public void validateAppAccountStatus(int type, long zaaid) throws IAMException {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
        validateAppAccountStatus(appAcc);
    }

    public static void validateAppAccountStatus(AppAccount appAcc) throws IAMException {
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103); //Invalid App Account
        }
        if (!appAcc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111); //App Account is disabled
        }
    }

    @Override
    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
        return inviteUserToAppAccount(type, invitation, ipAddress, customParam, false, sendMail);
    }

    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean useCallback, boolean sendMail) throws IAMException {
        return inviteUserToAppAccount(type, invitation, ipAddress, customParam, null, useCallback, sendMail);
    }

    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, String orgName, boolean useCallback, boolean sendMail) throws IAMException {
        return inviteUserToAppAccount(type, invitation, ipAddress, customParam, orgName, useCallback, sendMail, false);
    }

    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, String orgName, boolean useCallback, boolean sendMail, boolean useAppAccountLogo) throws IAMException {
        //input validation
        if (invitation == null) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid invitation");
        }

        long zaaid = invitation.getZAAID();
        String emailID = invitation.getEmailId();
        int idp = invitation.getIDP();

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }

        validateAppAccountStatus(type, zaaid);

        User u = Util.USERAPI.getUser(emailID);
        boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);
        if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo) {
            throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
        }

        //invitation can be sent only to external user.
        if (u != null && u.getZaid().equals(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O114);
        }

        if (!(idp != -1 && AccountsConstants.IdentityProvider.valueOfInt(idp) != null)) {
            idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
        }

        String retzuid = null;
        AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
        invDetails.setZaaid(zaaid + "").setRoleName(invitation.getRoleName()).setAppName(ServiceOrgUtil.getServiceNameFromOrgType(type, true));
        if (Util.isValid(invitation.getAcceptUrl())) {
            invDetails.setAcceptUrl(invitation.getAcceptUrl());
        }
        if (Util.isValid(invitation.getRejectUrl())) {
            invDetails.setRejectUrl(invitation.getRejectUrl());
        }
        if (invitation.getOrgRole() != -1) {
            invDetails.setOrgRole(invitation.getOrgRole());
        }
        JSONObject invitationDetailsJson = null;
        if (Util.isValid(invitation.getArgsData())) {
            invitationDetailsJson = new JSONObject(invitation.getArgsData());
        } else {
            invitationDetailsJson = new JSONObject();
        }
        if (IAMUtil.isValid(invitation.getInvitationLanguage())) {
            invitationDetailsJson.put("invitation_language", invitation.getInvitationLanguage());
        }
        if (IAMUtil.isValid(invitation.getDisplayName() != null)) {
            invitationDetailsJson.put("DISPLAY_NAME", invitation.getDisplayName());
        }
        if (useCallback) {
            invitationDetailsJson.put("callback", useCallback);
        }
        if (IAMUtil.isValid(orgName)) {
            invitationDetailsJson.put("ORG_NAME", orgName);
        }
        if (invitation.getInvitationTemplateID() > 0) {
            invitationDetailsJson.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
        }
        if (invitationDetailsJson.length() > 0) {
            invDetails.setArgsData(invitationDetailsJson.toString());
        }
        JSONObject job = null;
        AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID));
        if (customParam != null) {
            try {
                Set<String> keys = customParam.keySet();
                job = new JSONObject();
                for (String key : keys) {
                    job.put(key, (Object) customParam.get(key));
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Invalid param map", e);
            }
        }
        if (inv != null) {
            Accounts.InvitationDetailsURI invDetUri = Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)).build();
            try {
                if (invDetUri != null && invDetUri.GET() != null) {
                    invDetUri.DELETE();
                }
            } catch (com.zoho.resource.ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
            }

            com.zoho.resource.URI invu = RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailID), invDetails.build());
            retzuid = invu.getResourceInstance();
            AccountsProto.Account.Invitation.InvitationDetails getDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID, retzuid));
            AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
            URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS", getDet);
            if (sendMail) {
                invUri = invUri.addAttribute("send.mail", "true");
            }
            if (job != null && job.length() > 0) {
                invUri = invUri.addAttribute("CUSTOM_PARAM", job);
            }
            invUri.addAttribute("reinvite.restrict", "false");
            if (useAppAccountLogo) {
                invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(type, zaaid));
            }
            RestProtoUtil.PUT(invUri, invbuilder.build());
        } else {
            AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder()
                    .setEmailId(emailID)
                    .setIpAddress(ipAddress)
                    .setIdp(idp);
            if (Util.isValid(invitation.getFirstName())) {
                invbuilder.setFirstName(invitation.getFirstName());
            }
            if (Util.isValid(invitation.getLastName())) {
                invbuilder.setLastName(invitation.getLastName());
            }
            invbuilder.addInvitationDetails(invDetails);
            URI invUri = Accounts.getInvitationURI(zaid);
            if (sendMail) {
                invUri = invUri.addAttribute("send.mail", "true");
            }
            if (job != null && job.length() > 0) {
                invUri = invUri.addAttribute("CUSTOM_PARAM", job);
            }
            if (useAppAccountLogo) {
                invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(type, zaaid));
            }
            com.zoho.resource.URI invu = RestProtoUtil.POST(invUri, invbuilder.build());
            retzuid = invu.getResourceInstance();
        }
        if (retzuid != null) {
            return true;
        }
        return false;
    }

    public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
        return Util.serviceOrgAPI.inviteUser(type, invitation, ipAddress, customParam, sendMail);
    }

    public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, String orgName) throws IAMException {
        return Util.serviceOrgAPI.inviteUser(type, invitation, ipAddress, customParam, sendMail, false, false, false, null, false, orgName);
    }

    public Map<String, List<String>> inviteExternalUser(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendmail) throws IAMException {
        return Util.serviceOrgAPI.inviteUsers(type, invitations, ipAddress, customParam, sendmail);
    }

    @Override
    public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
        inviteUserToAppAccount(type, invitations, ipAddress, customParams, false, sendMail);
    }

    public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean useCallback, boolean sendMail) throws IAMException {
        inviteUserToAppAccount(type, invitations, ipAddress, customParams, null, useCallback, sendMail);
    }

    public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, String orgName, boolean useCallback, boolean sendMail) throws IAMException {
        inviteUserToAppAccount(type, invitations, ipAddress, customParams, orgName, useCallback, sendMail, false);
    }

}
