package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the app account API over the Accounts REST proto resources, resolving the zaid from
 * each zaaid. Read methods return null, false or -1 when no zaid resolves. Write methods throw
 * AA103.
 */
public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI {
    public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());

    /**
     * Removes the directory parent link of the given app account.
     */
    @Override
    public boolean disassociateDirectoryAppAccount(int type, long zaaid) throws IAMException {
        //Check mapping
        AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccount(type, zaaid);
        if (aa == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        validateAppAccountStatus(aa, zaid, zaaid);
        // An app account with no directory parent is rejected with AA110 rather than treated as
        // already disassociated.
        long existingParentZaaid = aa.hasDirectoryZaaid() ? IAMUtil.getLong(aa.getDirectoryZaaid()) : -1;
        if (existingParentZaaid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA110);
        }

        //Delete mapping
        Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getParent().getZaid(), zaaid);
        // Unlinking writes "-1" as the directory zaaid, together with the disassociate flag. The
        // URI uses the parent zaid taken from the fetched account.
        aaURI.addAttribute("aa.disassociate.parentappaccount", "true");
        RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid("-1").build());
        return true;
    }

    @Override
    public List<AccountsProto.Account.Invitation> _getAppAccountInvitations(int type, long zaaid, String[] emailIds, String serviceName) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        AccountsProto.Account.Invitation[] inv = null;
        // The same criteria both select invitations and limit their detail sub-resource, so only
        // details for this zaaid and app are returned.
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);

        // The invitations are further limited to the given emails through an IN criterion.
        inv = RestProtoUtil.GETS(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(detCrt.and(new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIds)))
                .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());

        if (inv == null) {
            return null;
        }
        return Arrays.<AccountsProto.Account.Invitation>asList(inv);
    }

    @Override
    public AccountsProto.Account.Invitation getAppAccountInvitation(int type, long zaaid, String emailId, String serviceName) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        AccountsProto.Account.Invitation inv = null;
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);

        inv = RestProtoUtil.GET(
                Accounts.getInvitationURI(zaid, emailId)
                        .getQueryString()
                        .setCriteria(detCrt)
                        .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt)
                        .build());

        return inv;
    }

    @Override
    public List<AccountsProto.Account.Invitation> getAppAccountInvitations(int type, long zaaid, String serviceName) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        AccountsProto.Account.Invitation[] inv = null;
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);

        inv = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid)
                .getQueryString()
                .setCriteria(detCrt)
                .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt)
                .build());

        if (inv == null) {
            return null;
        }
        return Arrays.<AccountsProto.Account.Invitation>asList(inv);
    }

    @Override
    public boolean addDomain(int type, long zaaid, String orgDomain, boolean isPrimary,
                             boolean isRegisteredByZoho) throws IAMException {
        if (!Util.isValid(orgDomain)) {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // The caller's role is checked before the domain is added. The domain is added to the
        // organisation (zaid), not to the app account.
        validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, "addOrgDomain", true);
        return Util.ORGAPI.addOrgDomain(zaid, orgDomain, isPrimary, isRegisteredByZoho) != null;
    }

    @Override
    public boolean deleteInvitation(int type, long zaaid, String emailID, String serviceName) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);
        boolean deleteStatus = RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString()
                .setCriteria(detCrt).build());
        if (deleteStatus)
        {
            AccountsProto.Account.Invitation invLis = RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID)
                    .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
            // The invitation itself is removed only when the deleted detail was its last one and
            // it has no fromUrl. Otherwise the invitation stays for its other apps or app
            // accounts.
            if (invLis != null && invLis.getInvitationDetailsCount() == 0 && !invLis.hasFromUrl())
            {
                RestProtoUtil.DELETE(Accounts.getInvitationURI(zaid, emailID));
            }
        }
        return deleteStatus;
    }

    @Override
    public long getAccountMemeberCount(int type, long zaaid, String serviceName, int status) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            // -1 signals an unresolvable zaid, so it stays distinct from a real count of 0.
            return -1;
        }
        Accounts.AccountMemberURI accURI = Accounts.getAccountMemberURI(zaid, zaaid, type);

        // -1 counts members in every state except deleted (2). Any other value counts only members
        // whose IS_ACTIVE equals it exactly.
        if (status != -1) {
            accURI = accURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, status)).build();

        } else {
            accURI = accURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2)).build();//2 is deleted state
        }


        return RestProtoUtil.COUNT(accURI);
    }

    @Override
    public boolean isAppAccountLogoExist(int type, long zaaid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return false;
        }

        return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid)) != null;
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountLogo getAppAccountLogo(int type, String zaaid) throws IAMException {

        return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(RestProtoUtil.getZAIDFromZAAID(zaaid), zaaid));
    }

    @Override
    public boolean closeAppAccountService(int type, long zaaid, String serviceName) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        validateAppAccountStatus(type, zaid, zaaid);
        long memberCount = 0;

        //Disable App account service and delete members
        boolean disabled = disableAppAccountService(type, zaaid, serviceName, 2);
        if (disabled) {
            // Member and folder cleanup runs only when disabling reports success. The invitation
            // template is removed only if the permanent folder delete under "zaid/zaaid/"
            // succeeded, so a failed folder delete leaves the template in place.
            boolean deleted = AccountsSetup.getInstance().deleteDFolderPermanently(zaid + "/" + zaaid + "/");
            if (deleted) {
                RestProtoUtil.DELETE(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, type));
            }
            // Member deletion runs whether or not the folder delete succeeded. The attribute asks
            // the member delete not to audit each removal, and the count built below is passed on
            // when the account is closed.
            URI uri = Accounts.getAccountMemberURI(zaid, zaaid, type).addAttribute("skip.member.audit", "true");
            // memberCount counts only AccountMember messages returned as deleted. If the delete
            // fails or returns nothing, the count stays 0 and 0 is passed to the close step.
            if (RestProtoUtil.DELETE(uri) && uri.getDeletedMessages() != null) {
                for (Message message : uri.getDeletedMessages()) {
                    if (message instanceof AccountsProto.Account.AppAccount.AppAccountService.AccountMember) {
                        memberCount++;
                    }
                }
            }
        }
        //Close Appaccount
        boolean isClosed = checkAndCloseAppAccount(type, zaid, zaaid, memberCount);
        if (isClosed) {
            deleteAppAccountEmails(type, Long.valueOf(zaid), zaaid);
        }

        // The result reflects only the service disable. A failed or skipped account close is not
        // reported to the caller.
        return disabled;
    }

    /**
     * Closes the app account once all its services are closed, and returns true only if this call
     * changed the account to status 2.
     */
    private boolean checkAndCloseAppAccount(int type, String zaid, long zaaid, long memberCount) {
        boolean isClosed = false;
        try {
            List<AccountsProto.Account.AppAccount.AppAccountService> ser = Util.appAccountAPI.getAppAccountServices(type, zaaid);
            if (ser != null) {
                // The account is closed only when all of its services are closed
                for (AccountsProto.Account.AppAccount.AppAccountService s : ser) {
                    // Status 2 is the closed or deleted state, as in the member count query below.
                    // Any service in another state keeps the account open. A null service list
                    // also keeps it open, but an empty list lets the account close.
                    if (s.getAccountStatus() != 2) {
                        return false;
                    }
                }
                AccountsProto.Account.AppAccount ap = Accounts.getAppAccountURI(zaid, String.valueOf(zaaid)).GET();
                // An account already in status 2 is not closed again. This method then returns
                // false, so emails are not deleted a second time.
                if (ap != null && ap.getAccountStatus() != 2) {
                    Accounts.getAppAccountURI(zaid, String.valueOf(zaaid))
                            .addAttribute("delete.account.member.count", memberCount)
                            .PUT(AccountsProto.Account.AppAccount.newBuilder()
                                    .setAccountStatus(2)
                                    .setScreenName(ap.getScreenName() + "_closed_" + System.currentTimeMillis())
                                    .build());
                    isClosed = true;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return isClosed;
    }

    /**
     * Deletes the account's emails one by one. A failed delete is logged and the loop goes on. An
     * exception stops the loop and is logged, so any later emails stay in place.
     */
    private void deleteAppAccountEmails(int type, long zaid, long zaaid) {
        try {
            List<UserEmail> emails = Util.appAccountAPI.getAppAccountEmails(type, zaaid);
            if (emails != null && emails.size() > 0) {
                for (UserEmail userEmail : emails) {
                    Accounts.UserEmailURI emailuri =
                            Accounts.getUserEmailURI(zaid, zaaid, userEmail);
                    if (!RestProtoUtil.DELETE(emailuri)) {
                        LOGGER.log(Level.WARNING, "No Such AppAccountEmail {0}, ZAAID {1}", new Object[]{userEmail, zaaid});
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting AppAccountEmail in ZAAID {0}, exception trace {1} ", new Object[]{zaaid, e});
        }
    }


    @Override
    public boolean disableAppAccountService(int type, long zaaid, String serviceName, int status) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // The given status is written to the account's service. This returns true whenever the PUT
        // does not throw. closeAppAccountService passes 2 here.
        RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, type), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAccountStatus(status).build());
        return true;
    }

    @Override
    public void inviteUserToAppAccount(int type, long zaaid, String[] emailIds, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {

        if (emailIds == null) {
            return;
        }

        // At most 100 addresses per call, duplicates included. A null array is ignored without
        // error.
        if (emailIds.length > 100) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        List<String> addedEmailIDS = new ArrayList<>();
        StringBuilder otherDCEmails = new StringBuilder();
        for (String email : emailIds) {
            // Duplicates are matched by exact string, and only after a successful invite. A Z112
            // failure is collected and processing goes on. Any other error is rethrown at once,
            // and invites already sent stay sent.
            if (!addedEmailIDS.contains(email)) {
                try {
                    inviteUserToAppAccount(type, zaaid, email, null, null, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
                    addedEmailIDS.add(email);
                } catch (IAMException e) {
                    if (e.getErrorCode().equals(IAMException.IAMErrorCode.Z112.getErrorCode())) {
                        if (otherDCEmails.length() > 0) {
                            otherDCEmails.append(",");
                        }
                        otherDCEmails.append(email);
                    } else {
                        throw e;
                    }
                }
            }
        }
        // Z112 is raised only after every other address has been tried, so the non-Z112 addresses
        // in the batch are still invited.
        if (otherDCEmails.length() > 0) {
            LOGGER.log(Level.WARNING, "Z112 error affected emails", otherDCEmails.toString());
            throw new IAMException(IAMException.IAMErrorCode.Z112);
        }
    }

    @Override
    public void inviteUserToAppAccount(int type, long zaaid, List<UserLite> userLite, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {

        if (userLite == null) {
            return;
        }
        if (userLite.size() > 100) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        List<String> addedEmailIDS = new ArrayList<>();
        StringBuilder otherDCEmails = new StringBuilder();
        for (UserLite uLite : userLite) {
            // Users are deduplicated by primary email, using the same rules as the email-array
            // overload.
            if (addedEmailIDS.contains(uLite.getPrimaryEmail())) {
                continue;
            }
            try {
                inviteUserToAppAccount(type, zaaid, uLite.getPrimaryEmail(), uLite.getFirstName(), uLite.getLastName(), serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
                addedEmailIDS.add(uLite.getPrimaryEmail());
            } catch (IAMException e) {
                if (e.getErrorCode().equals(IAMException.IAMErrorCode.Z112.getErrorCode())) {
                    if (otherDCEmails.length() > 0) {
                        otherDCEmails.append(",");
                    }
                    otherDCEmails.append(uLite.getPrimaryEmail());
                } else {
                    throw e;
                }
            }
        }
        if (otherDCEmails.length() > 0) {
            LOGGER.log(Level.WARNING, "Z112 error affected emails", otherDCEmails.toString());
            throw new IAMException(IAMException.IAMErrorCode.Z112);
        }
    }

    @Override
    public List<AccountsProto.Account.AppAccount> getAllAppAccountForAccount(int type, String zaid, String serviceName) throws IAMException {

        if (IAMUtil.isValid(zaid) && IAMUtil.isValid(serviceName)) {
            AccountsProto.Account.AppAccount appacc[] = null;
            Criteria crt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, serviceName);
            // Only app accounts with a service for this app that is not in status 2 are returned.
            // The sub-resource is filtered by app name only.
            Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2);
            appacc = RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString()
                    .setCriteria(crt.and(serviceCrt))
                    .addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), crt)
                    .build());
            return appacc != null ? checkAndConvertAsList(type, appacc) : null;
        }
        return null;
    }

    @Override
    public AccountsProto.Account.AppAccount getAppAccountWithAppAccService(int type, long zaaid, String serviceName) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (IAMUtil.isValid(zaid) && IAMUtil.isValid(serviceName)) {
            Criteria crt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, serviceName);
            Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2);
            AccountsProto.Account.AppAccount appacc =
                    RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).getQueryString()
                            .setCriteria(crt.and(serviceCrt))
                            .addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), crt)
                            .build());

            validateAppAccountType(type, appacc);
            return appacc;
        }
        return null;
    }


    //App Account policy

    @Override
    public List<AccountsProto.Account.AppAccount.AppAccountPolicy> getAllAppAccountPolicy(int type, long zaaid) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        AccountsProto.Account.AppAccount.AppAccountPolicy app[] = RestProtoUtil.GETS(Accounts.getAppAccountPolicyURI(zaid, zaaid));
        if (app != null) {
            return Arrays.<AccountsProto.Account.AppAccount.AppAccountPolicy>asList(app);
        }
        return null;
    }

    @Override
    public boolean addAppAccountPolicy(int type, long zaaid, String policyName, String policyValue) throws IAMException {

        List<AccountsProto.Account.AppAccount.AppAccountPolicy> pol = Util.appAccountAPI.getAllAppAccountPolicy(type, zaaid);
        // The limit of 30 counts existing policies before the zaid is resolved, even if policyName
        // is already among them.
        if (pol != null && pol.size() >= 30) {
            throw new IAMException(IAMException.IAMErrorCode.AA112);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);

        AccountsProto.Account.AppAccount.AppAccountPolicy.Builder appPolicy = AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue);
        return RestProtoUtil.POSTonPUT(Accounts.getAppAccountPolicyURI(zaid, zaaid, policyName), appPolicy.build()) != null;
    }

    @Override
    public boolean updateAppAccountPolicy(int type, long zaaid, String policyName, String policyValue) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);

        AccountsProto.Account.AppAccount.AppAccountPolicy.Builder appPolicy = AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue);
        return RestProtoUtil.PUT(Accounts.getAppAccountPolicyURI(zaid, zaaid, policyName), appPolicy.build()) != null;
    }

    @Override
    public boolean deleteAppAccountPolicy(int type, long zaaid, String policyName) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);

        return RestProtoUtil.DELETE(Accounts.getAppAccountPolicyURI(zaid, zaaid, policyName));
    }


}
