package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.Criteria;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

    public boolean updateOrgLocationPrimary(String ZOID, String locationName, boolean isPrimary)
            throws IAMException {
        if (!IAMUtil.isValidZid(ZOID)) {
            return false;
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (acc != null && acc.getIsEnabled()) {
            // The location is addressed by the permalink computed from its name, not by the raw
            // name.
            String locationNamePermaLink = AccountsUtil.computeAutoPermaLink(locationName);
            Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)), locationNamePermaLink);
            // The flag is stored as 1 or 0.
            int is_Primary = isPrimary ? 1 : 0;
            AccountsProto.Account.Location l = AccountsProto.Account.Location.newBuilder().setIsPrimary(is_Primary).build();
            RestProtoUtil.PUT(luri, l);
            return true;
        }
        // An invalid ZOID returns false, but a missing or disabled account throws O101.
        throw new IAMException(IAMException.IAMErrorCode.O101);
    }

    public boolean updateOrgLocationPrimary(long ZOID, String locationName, boolean isPrimary) throws IAMException {
        // A ZOID of -1 returns false before any role check is made.
        if (ZOID == -1) {
            return false;
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "updateOrgLocationName", true);
        return updateOrgLocationPrimary(String.valueOf(ZOID), locationName, isPrimary);
    }

    @Override
    public boolean updateOrgStatus(long ZOID, int status) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        final boolean active = ProtoConverterUtil.intToBoolean(status);
        Accounts.AccountURI auri = Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID(ZOID));
        AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (account == null || !AccountsConstants.AccountType.getAccountType(account.getAccountType()).isOrg()) {
            return false;
        }
        // A write happens only when the state actually changes, from enabled to disabled or back.
        // If the account already matches the requested state, nothing is sent and the method still
        // returns true.
        if (account.getIsEnabled() || active) {
            if (!account.getIsEnabled() || !active) {
                RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setIsEnabled(active).build());
            }
        }
        return true;
    }

    public void inviteUser(String ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress) throws IAMException {
        if (!IAMUtil.isValidZid(ZOID)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        inviteUserCommon(IAMUtil.getLong(ZOID), emailId, sendMail, fromurl, ipAddress);
    }

    @Override
    public void inviteUser(long ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "inviteUser", true);
        inviteUserCommon(ZOID, emailId, sendMail, fromurl, ipAddress);
    }

    private void inviteUserCommon(long ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress)
            throws IAMException {
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(ZOID));
        if (acc == null || !acc.getIsEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        User user = Util.USERAPI.getUser(emailId);
        if (user == null) {
            if (!IAMUtil.isValidEmailId(emailId)) {
                throw new IAMException(IAMException.IAMErrorCode.U104);
            }
            if (!DataHandler.getInstance().isSignupAllowed()) {
                throw new IAMException(IAMException.IAMErrorCode.SIGNUP101, "Account creation was disabled");
            }
        } else if (user.isOrgUser() && user.getZOID() == ZOID) {
            throw new IAMException(IAMException.IAMErrorCode.O114);
        }
        // An existing user's invitation is looked up by ZUID, which can match an invitation sent
        // to any of that user's emails. An unknown user's invitation is looked up by the raw
        // email.
        OrgInvitation invitation = user != null ? Util.ORGAPI.getUserInvitation(ZOID, user.getZUID()) : Util.ORGAPI.getUserInvitation(ZOID, emailId);
        String serviceDispName = null;
        // A fromurl without an http or https scheme is treated as a service name. An unknown
        // service falls back to the IAM URL, and a known one is replaced by its web URL.
        if (Util.isValid(fromurl) && !(fromurl.startsWith("http://") || fromurl.startsWith("https://"))) {
            Service service = Util.SERVICEAPI.getService(fromurl);
            if (service == null) {
                fromurl = Util.getIAMURL();
            } else {
                fromurl = service.getWebUrl();
                serviceDispName = service.getDisplayName();
            }
        }
        if (invitation == null) {
            URI inviteUri = Accounts.getInvitationURI(ZOID);
            AccountsProto.Account.Invitation.Builder invBuilder = AccountsProto.Account.Invitation.newBuilder().setEmailId(emailId).setInviteStatus(0).setSendMail(sendMail);
            if (ipAddress != null) {
                invBuilder.setIpAddress(ipAddress);
            }
            if (Util.isValid(fromurl)) {
                invBuilder.setFromUrl(fromurl);
            }
            if (sendMail) {
                inviteUri = inviteUri.addAttribute("send.mail", "true");
            }
            RestProtoUtil.POST(inviteUri, invBuilder.build());
        } else {
            changeInvitationStatus(ZOID, emailId, 0, sendMail);
        }
    }

    /**
     * Each email goes through the role-checked overload. The loop stops at the first failure, and
     * invitations already sent stay in place.
     */
    public void inviteUsers(long ZOID, String[] emailIds, boolean sendMail, String fromurl, String ipAddress) throws IAMException {
        for (String email : emailIds) {
            inviteUser(ZOID, email, sendMail, fromurl, ipAddress);
        }
    }

    @Override
    public List<OrgInvitation> getUserInvitations(long ZOID) throws IAMException {
        Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(ZOID));
        // Only invitations with status 0 are listed.
        Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(0));
        inviteUri.getQueryString().setCriteria(criteria);
        AccountsProto.Account.Invitation[] invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.GETS(inviteUri);
        // This returns null rather than an empty list when there are no pending invitations.
        if (invitations == null || invitations.length == 0) {
            return null;
        }
        try {
            List<OrgInvitation> inviteList = new ArrayList<OrgInvitation>(invitations.length);
            for (AccountsProto.Account.Invitation invite : invitations) {
                inviteList.add(ProtoToZliteUtil._toOrgInvitation(String.valueOf(ZOID), invite));
            }
            return inviteList;
        } catch (Exception ex) {
            // An IAMException is rethrown unchanged. Any other exception is logged and wrapped as
            // Z101.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            LOGGER.log(Level.SEVERE, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    @Override
    public OrgInvitation getUserInvitation(long ZOID, String emailId) throws IAMException {
        if (ZOID == -1) {
            return null;
        }
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(ZOID));
        if (acc == null || !acc.getIsEnabled()) {
            return null;
        }
        AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(ZOID, emailId));
        return ProtoToZliteUtil._toOrgInvitation(String.valueOf(ZOID), inv);
    }

    @Override
    public OrgInvitation getUserInvitation(long ZOID, long ZUID) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        if (ZUID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.U101, "ZUID cannot be -1");
        }
        String zuid = String.valueOf(ZUID);
        // Each of the user's emails is tried in order, and the first matching invitation wins.
        // After that, the user name joined with the blocked email domain is tried.
        AgentResourceProto.ZAID.ZUID.Email[] emails = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.GETS(AgentResource.getEmailURI("_@DOUBLE_SLASH@", zuid));
        if (emails != null && emails.length > 0) {
            for (AgentResourceProto.ZAID.ZUID.Email email : emails) {
                OrgInvitation invitation = Util.ORGAPI.getUserInvitation(ZOID, email.getEmailId());
                if (invitation != null) {
                    return invitation;
                }
            }
        }
        AgentResourceProto.ZAID.ZUID.UserName userName = (AgentResourceProto.ZAID.ZUID.UserName) RestProtoUtil.GET(AgentResource.getUserNameURI("_@DOUBLE_SLASH@", zuid));
        if (userName != null) {
            String userNameEmail = userName.getUserName() + Util.getBlockedEmailDomain();
            return Util.ORGAPI.getUserInvitation(ZOID, userNameEmail);
        }
        return null;
    }

    @Override
    public void acceptInvitation(long ZOID, String emailId) throws IAMException {
        User u = Util.USERAPI.getUser(emailId);
        if (u == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        // A ZOID of -1 means the user is in no org. A user who belongs to a different org cannot
        // accept.
        if (u.getZOID() != -1 && u.getZOID() != ZOID) {
            throw new IAMException(IAMException.IAMErrorCode.O113);
        }
        if (Util.ORGAPI.getOrg(ZOID) == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        OrgInvitation invitation = Util.ORGAPI.getUserInvitation(ZOID, u.getZUID());
        if (invitation == null) {
            invitation = Util.ORGAPI.getUserInvitation(ZOID, emailId);
        }
        if (invitation == null) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "No `such invitation");
        }
        // A user who is already in this org is not assigned again. Only the invitation is removed.
        if (ZOID != u.getZOID()) {
            Util.USERAPI.assignUserToOrg(u.getZUID(), ZOID, 0, false);
        }
        // The invitation is deleted under its own stored email, which can differ from emailId when
        // it was found through the ZUID.
        RestProtoUtil.DELETE(Accounts.getInvitationURI(String.valueOf(ZOID), invitation.getEmailId()));
    }

    @Override
    public void rejectInvitation(long ZOID, String emailId) throws IAMException {
        // A rejection is stored as invite status 2 and is not deleted.
        changeInvitationStatus(ZOID, emailId, 2);
    }

    @Override
    public void changeInvitationStatus(long ZOID, String emailId, int status) throws IAMException {
        changeInvitationStatus(ZOID, emailId, status, false);
    }

    private void changeInvitationStatus(long ZOID, String emailId, int status, boolean sendMail) throws IAMException {
        if (Util.ORGAPI.getOrg(ZOID) == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // If no invitation is found by email, the email's owner is looked up and the search is
        // retried by that owner's ZUID.
        OrgInvitation invitation = Util.ORGAPI.getUserInvitation(ZOID, emailId);
        if (invitation == null) {
            UserEmail um = Util.USERAPI.getEmail(emailId);
            invitation = um != null ? Util.ORGAPI.getUserInvitation(ZOID, um.getZUID()) : null;
        }
        if (invitation == null) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "No such invitation");
        }
        URI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(ZOID), invitation.getEmailId());
        if (sendMail) {
            inviteUri = inviteUri.addAttribute("send.mail", "true");
        }
        RestProtoUtil.PUT(inviteUri, AccountsProto.Account.Invitation.newBuilder().setInviteStatus(status).build());
    }

    public void deleteInvitation(long ZOID, String emailId) throws IAMException {
        Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(ZOID), emailId);
        RestProtoUtil.DELETE(inviteUri);
    }

    public void removeUserFromOrg(long ZUID, long ZOID) throws IAMException {
        try {
            if (ZOID == -1) {
                throw new IAMException(IAMException.IAMErrorCode.O111);
            }
            validateCurrentUserRoleForAPIAccess(ZOID, "removeUserFromOrg", true, true);
            User u = Util.USERAPI.getUser(ZUID);
            if (u == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            if (u.getZOID() != ZOID) {
                throw new IAMException(IAMException.IAMErrorCode.O111, "The User is not part of the organization");
            }
            Org exOrg = Util.ORGAPI.getOrg(u.getZOID());
            // The org contact cannot be removed from the org.
            if (exOrg != null && exOrg.getOrgContact() == ZUID) {
                throw new IAMException(IAMException.IAMErrorCode.O112);
            }

            String zaid = String.valueOf(ZOID);
            String zuid = String.valueOf(ZUID);

            // The old user record is addressed in migration mode, so the move can delete it from
            // the org account. Every call below that reads or notifies uses this same ZUID.
            URI deleteURI = Accounts.getUserURI(RestProtoUtil.getZAIDFromZOID(ZOID), zuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("X-Dl-Migration", "true");
            AccountsProto.Account.User usr = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(zaid, zuid));
            if (usr != null) {
                // A photo limited to org users would have no audience once the user leaves, so its
                // view permission is set to none before the copy is made.
                if (usr.hasUserPhoto() && usr.getUserPhoto().getViewPermission() == PhotoUtil.Permission.ORG_USERS.value) {//still has org visibility, change it
                    usr = usr.toBuilder().setUserPhoto(usr.getUserPhoto().toBuilder().setViewPermission(PhotoUtil.Permission.NONE.value).build()).build();
                }
                AccountsProto.Account.Builder accountB = AccountsProto.Account.newBuilder().setAccountName(usr.getFirstName()).setIsEnabled(true).addUser(usr).setAccountType(AccountsConstants.AccountType.PERSONAL.toString());
                URI postURI = Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("X-Dl-Migration", "true");
                // The user is moved out of the org into a new personal account, and the URI of
                // that new account comes back. Its resource instance is the new ZAID used two
                // lines below.
                URI newAccountURI = CSUtil.handlerUserMovement(u, deleteURI, postURI, accountB.build());
                // Notification failures are only logged at FINE, so they never roll back an
                // account move that has already finished.
                try {
                    AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
                    NotificationUtil.notifyUserTicketClear(zuid);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, null, ex);
                }
                String newZaid = newAccountURI.getResourceInstance();
                // The new personal account starts with its mailbox flag set to false.
                Accounts.getUserSystemPropertiesURI(newZaid, ZUID).POSTONPUT(AccountsProto.Account.User.UserSystemProperties.newBuilder().setMailboxExist(false).build());
            }

            // This runs even when no user record was found above. It clears tickets that still
            // carry the old ZOID and broadcasts the old ZOID globally. Failures here are only
            // logged at FINE and never undo the move.
            try {
                // invalidating ticket for which user still has the old zoid as obj.
                AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(ZUID), "");
                NotificationUtil.notifyUserTicketClear(String.valueOf(ZUID));

                RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
                builder.setCreatedtime(System.currentTimeMillis());
                builder.setHandler("com.zoho.accounts.messaging.RedisMessageHandler");
                builder.setMethod("handleRemoveUserFromOrg");
                builder.setSource(IAMProxy.getServiceName());
                builder.setDestination("GLOBAL");
                JSONObject jobj = new JSONObject();
                jobj.put("ZUID", ZUID);
                jobj.put("OLD_ZOID", ZOID);
                builder.setMessage(jobj.toString());
                RedisMessageInterface.sendMessageHelper(builder.getDestination(), builder.build());
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    @Override
    public boolean updateOrgPolicy(long ZOID, OrgPolicy orgPolicy) throws IAMException {
        if (ZOID == -1) {
            return false;
        }
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (acc == null || !acc.getIsEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        Map<String, Object> map = orgPolicy.getData();
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        if (map != null) {
            // The policies are written one by one with no rollback. An exception partway through
            // leaves the earlier keys already changed.
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // A ZOID entry in the policy data is skipped and never stored as a policy.
                    if ("ZOID".equalsIgnoreCase(entry.getKey())) {
                        continue;
                    }
                    Accounts.PolicyURI puri = Accounts.getPolicyURI(zaid, entry.getKey());
                    // A value that is not valid removes the stored policy instead of writing it,
                    // so sending an empty value clears that policy.
                    if (IAMUtil.isValid(entry.getValue())) {
                        RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(entry.getKey()).setPolicyValue(entry.getValue().toString()).build());
                    } else {
                        RestProtoUtil.DELETE(puri);
                    }
                }

                // The default auth domain is created first if it is missing, because the MFA
                // policy lives under it. Any value whose text is not "true" (case-insensitive)
                // stores enable = 0.
                if (map.containsKey(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName())) {
                    AccountsProto.Account.AuthDomain authDomain = Accounts.getAuthDomainURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
                    if (authDomain == null) {
                        Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true").POST(AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build());
                    }

                    RestProtoUtil.POSTonPUT(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true"),AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setEnable(Boolean.parseBoolean(map.get(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName()).toString())?1:0).build());
                }
            } catch (Exception ex) {
                if (ex instanceof IAMException) {
                    throw (IAMException) ex;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
            // This returns true even for an empty map. It returns false only when the policy
            // carries no data map.
            return true;
        }
        return false;
    }

}
