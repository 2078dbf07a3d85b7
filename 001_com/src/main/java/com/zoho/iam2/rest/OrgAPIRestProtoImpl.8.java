package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

    /**
     * Returns false without making a request when the email is invalid or orgid is -1. The delete
     * matches on both email and org id.
     */
    public boolean removeInviteEmailIdOrg(String emailId, long orgid) throws IAMException {
        boolean success = false;
        if (IAMUtil.isValidEmailId(emailId) && orgid != -1) {
            Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.EQUALS, emailId)
                    .and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Criteria.Comparator.EQUALS, Long.valueOf(orgid));
            AccountsInternal.InvitedUserDetailsURI deleteuri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
            success = RestProtoUtil.DELETE(deleteuri);
        }
        return success;
    }

    public boolean deleteInviteEmailIdOrg(String emailId, long orgid) throws IAMException
    {
        return removeInviteEmailIdOrg(emailId,orgid);
    }

    public boolean createInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
    {
        boolean success = false;
        // orgType must be set, but orgId is not checked here. True means the POST returned without
        // throwing.
        if (IAMUtil.isValidEmailId(emailId) && orgType != -1)
        {
            AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI();
            AccountsInternalProto.InvitedUserDetails.Builder invitedUsersB = AccountsInternalProto.InvitedUserDetails.newBuilder().setEmailId(emailId).setOrgId(String.valueOf(orgId)).setOrgType(orgType).setInvitationTime(System.currentTimeMillis());

            // Missing or out-of-range status falls back to 1
            invitedUsersB.setStatus((status == -1) || (status > 1) ? 1 : status);
            if(Util.isValid(argsData))
            {
                invitedUsersB.setArgsData(argsData);
            }

            RestProtoUtil.POST(uri, invitedUsersB.build());
            success = true;
        }
        return success;
    }

    public boolean addInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
    {
        return createInvitedUserDetail(orgType,orgId,emailId,status,argsData);
    }

    public boolean updateInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
    {
        boolean success = false;
        // Needs a valid email and at least one of status or argsData; otherwise it returns false
        // without making a request.
        if(!(IAMUtil.isValidEmailId(emailId) && (status != -1 || argsData != null)))
        {
            return success;
        }

        AccountsInternalProto.InvitedUserDetails.Builder invitedUsersB = AccountsInternalProto.InvitedUserDetails.newBuilder();
        // Only the fields supplied are set, so the other field is not part of the update.
        if (status != -1) {
            invitedUsersB.setStatus(status);
        }
        if (argsData != null) {
            invitedUsersB.setArgsData(argsData);
        }

        // orgType is not in the criteria, so the update applies to every row with this email and
        // org id.
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, emailId).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Long.valueOf(orgId));
        URI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
        RestProtoUtil.PUT(uri, invitedUsersB.build());
        success = true;
        return success;
    }

    public AccountsProto.Account.Invitation getInvitedUserDetails(int orgType, long orgId, String emailId) throws IAMException
    {
        // Returns null without making a request when the email is invalid or orgId is -1.
        if(!Util.isValid(emailId) ||  orgId == -1)
        {
            return null;
        }

        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Long.valueOf(orgId)).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, Integer.valueOf(orgType)).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, emailId);
        AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
        AccountsInternalProto.InvitedUserDetails invDetails = (AccountsInternalProto.InvitedUserDetails) RestProtoUtil.GET(uri);
        return ProtoToZliteUtil.toInvitation(invDetails);
    }

    public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
    {
    	return _getInvitedUserDetails(orgType,orgId,emailIds);
    }

    public List<AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
    {
    	return _getInvitedUserDetails(orgType,orgId,emailIds);
    }
	public List<AccountsProto.Account.Invitation> _getInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
	{
		// A null or empty email array returns null, and so does a null server response. A list
		// comes back only when the lookup returns data.
		if(emailIds == null || emailIds.length < 1)
		{
			return null;
		}

		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Long.valueOf(orgId)).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, Integer.valueOf(orgType));
		criteria.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.IN, emailIds);

        AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
		AccountsInternalProto.InvitedUserDetails[] invDetails = (AccountsInternalProto.InvitedUserDetails[]) RestProtoUtil.getAllMessages(uri);
		if(invDetails == null){
			return null;
		}
		List<AccountsProto.Account.Invitation> invList = new ArrayList<>(invDetails.length);
		for(AccountsInternalProto.InvitedUserDetails invDet:invDetails)
		{
			invList.add(ProtoToZliteUtil.toInvitation(invDet));
		}
		return invList;
	}

    public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId) throws IAMException
    {
        return getInvitedUserDetails(orgType, orgId, -1);
    }

    public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId) throws IAMException
    {
        return getInvitedUserDetails(orgType, orgId, -1);
    }

    public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
    {
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Long.valueOf(orgId)).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, Integer.valueOf(orgType));

        // A status of -1 leaves out the status filter and returns invitations in every status.
        if(status != -1) {
            criteria.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.STATUS, Integer.valueOf(status));
        }

        AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
        AccountsInternalProto.InvitedUserDetails[] invDetails = (AccountsInternalProto.InvitedUserDetails[]) RestProtoUtil.getAllMessages(uri);

        if(invDetails == null) {
            return null;
        }

        List<AccountsProto.Account.Invitation> invList = new ArrayList<>(invDetails.length);
        for(AccountsInternalProto.InvitedUserDetails invDet : invDetails)
        {
            invList.add(ProtoToZliteUtil.toInvitation(invDet));
        }
        return invList;
    }

    public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
    {
        return getInvitedUserDetails(orgType, orgId, status);
    }

    /**
     * Restores members of an AppAccount or ServiceOrg whose user records were deleted completely.
     * Only zuids that are still members of the org are considered; anyone who already has a user
     * record is left alone. Returns true once the work is attempted, even if some restores fail.
     */
    public boolean recoverDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException {
        LOGGER.log(Level.INFO, "Gonna restore completely deleted users from DB when the deleted user present in AppAccount / ServiceOrg.");

        LOGGER.log(Level.INFO, "Gonna validate and add the users which are all deleted completely. " +
                "ORG TYPE ::: {0}, ZID ::: {1}, ZUIDS ::: {2}", new Object[]{orgType, zid, zuids != null ? Arrays.asList(zuids) : "~NULL~"});

        // AppAccount types need a serviceName; other org types may pass null.
        if(zuids == null || zuids.length == 0 || orgType == -1 || (AccountsConstants.OrgType.isAppAccountType(orgType) && serviceName == null)) {
            return false;
        }

        // AppAccount members are restored under the ZAID resolved from the ZAAID; every other org
        // type uses the CLOSED_ACCOUNT ZAID.
        String zaid = AccountsConstants.OrgType.isAppAccountType(orgType) ? RestProtoUtil.getZAIDFromZAAID(zid) : AccountsConstants.CLOSED_ACCOUNT;

        List<Long> zuidList = new ArrayList<>(zuids.length);
        if(AccountsConstants.OrgType.isAppAccountType(orgType)) {
            // The IN filter narrows the request to the given zuids, so zuidList holds only those
            // that are members.
            Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid, Long.valueOf(zid), Integer.valueOf(orgType)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids)).build();

            AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.getAllMessages(accMemUri);
            if (accMembers != null) {
                for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMember : accMembers) {
                    long memberZuid = IAMUtil.getLong(accMember.getZid());
                    zuidList.add(memberZuid);
                }
            }
        } else {
            // ServiceOrg member URIs take the converted org type and the original orgType
            // together.
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            AccountsInternal.ServiceOrgMemberURI servOrgMemUri = AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zid), Integer.valueOf(orgType)).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();

            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] serviceOrgMembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.getAllMessages(servOrgMemUri);
            if (serviceOrgMembers != null) {
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember serviceOrgMember : serviceOrgMembers) {
                    long memberZuid = IAMUtil.getLong(serviceOrgMember.getZuid());
                    zuidList.add(memberZuid);
                }
            }
        }

        // A size mismatch means at least one requested zuid is not a member. This fails with A102
        // unless the caller asked to skip absent members.
        if(!skipIfMemberNotPresent && zuids.length != zuidList.size())
        {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }

        // None of the zuids is a member, so there is nothing to restore; this still counts as
        // success.
        if(zuidList.isEmpty()) {
            return true;
        }

        // Keep only members whose user record no longer exists
        List<User> users = IAMProxy._getIAMInstance().getUserAPI().getUsers(zuidList.toArray(new Long[zuidList.size()]));
        if(users != null) {
            for (User user : users) {
                long memberZuid = user.getZUID();
                // Boxing to Long selects remove(Object), so the matching value is removed rather
                // than the element at that index. Only the first occurrence is removed.
                zuidList.remove(Long.valueOf(memberZuid));
            }
        }

        if(!zuidList.isEmpty()) {
            // Each zuid is restored on its own. A failure is logged and the loop moves on, so one
            // bad zuid does not stop the rest.
            for (Long zuid : zuidList) {
                try {
                    String memberZuid = String.valueOf(zuid);
                    // The ZUID entry is created under the ZAID first, then the user record. Both
                    // requests carry the user migration mode attribute.
                    AgentResource.getZUIDURI(zaid, memberZuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(AgentResourceProto.ZAID.ZUID.newBuilder().setZuid(memberZuid).build());
                    URI uri = Accounts.getUserURI(zaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true");
                    // The restored user is a placeholder named "Closed User" with user status 2.
                    uri.POST(AccountsProto.Account.User.newBuilder().setFirstName("Closed User").setZuid(memberZuid).setUserStatus(2).build());
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Error occurred while restoring user. User ZUID ::: " + zuid, ex);
                }
            }
            // This logs every zuid that was attempted, including any whose restore failed above.
            LOGGER.log(Level.INFO, "Successfully restored deleted users. Restored Users List ::: {0}", zuidList);
        }

        return true;
    }

    public boolean restoreDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException {
        return recoverDeletedUsers(orgType, zid, serviceName, zuids, skipIfMemberNotPresent);
    }

    /**
     * Counts auth domains that are both SAML enabled and excluded. A ResourceException is rethrown
     * as Z101.
     */
    public boolean hasUserDomainsforSAML(String zoid) throws IAMException {
        long count=0;
        try
        {
            count = Accounts.getAuthDomainURI(zoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAML.IS_SAML_ENABLED, Boolean.valueOf(true)).and(Accounts.RESOURCE.USERDOMAIN.IS_EXCLUDED, Boolean.valueOf(true))).build().COUNT();
        }
        catch (ResourceException e)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
        }
        return count>0;
    }

    /**
     * Invites the org inviteZoid to merge into invitingZoid. If no invitation exists yet, one is
     * created; otherwise the existing one is updated.
     */
    public void inviteOrg(Long invitingZoid, Long inviteZoid, List<String> ccEmails, boolean sendMail,
                          String notifyUrl, String ipAddress, VOMap<Object> customData)
            throws IAMException {

        // Both ids must be set and must differ, because an org cannot invite itself.
        if(invitingZoid.longValue() == -1 || inviteZoid.longValue() == -1 || invitingZoid.longValue() == inviteZoid.longValue()) {
            throw new IAMException(IAMException.IAMErrorCode.O121);
        }

        Org inviteOrg = Util.ORGAPI.getOrg(inviteZoid.longValue());

        if(inviteOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.O121);
        }

        // Mail goes to the primary email of the invited org's contact user.
        Long inviteZuid = inviteOrg.getOrgContact();

        User user = Util.USERAPI.getUser(inviteZuid.longValue());

        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }

        // Whether an invitation already exists decides between POST (create) and PUT (update)
        // below.
        OrgInvitation invitation = Util.ORGAPI.getUserInvitation(invitingZoid.longValue(), String.valueOf(inviteZoid));

        // A missing notifyUrl, or one that is not http or https, is replaced with the IAM URL.
        if (!Util.isValid(notifyUrl) || (Util.isValid(notifyUrl) && !notifyUrl.startsWith("http://") && !notifyUrl.startsWith("https://"))) {
            notifyUrl = Util.getIAMURL();
        }

        JSONObject argsJson = new JSONObject();
        // A JSONException is only logged. The caller gets no error, and if it happens before the
        // request, no invitation is written.
        try {
            if (ccEmails != null) {
                StringBuilder data = new StringBuilder();
                for (String d : ccEmails) {
                    if (data.length() > 0) {
                        data.append(",");
                    }
                    data = data.append(d);
                }
                argsJson.put("Cc", data.toString());
            }

            argsJson.put(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue(), "true");

            argsJson.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), user.getPrimaryEmail());

            JSONObject customDataJson = null;
            if (customData != null) {
                // A failure while copying custom data is logged and the invitation goes ahead
                // without it.
                try {
                    Set<String> keys = customData.keySet();
                    customDataJson = new JSONObject();
                    for (String key : keys) {
                        customDataJson.put(key, (Object) customData.get(key));
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Invalid param map", e);
                }
            }
            // Custom data is added only when at least one key was copied without error.
            if (customDataJson != null && customDataJson.length() > 0) {
                argsJson.put("customdata", customData.toString());
            }

            // Invite status 3 is the status getAllOrgMergeInvitations filters on.
            AccountsProto.Account.Invitation.Builder invBuilder = AccountsProto.Account.Invitation.newBuilder().setInviteStatus(3).setSendMail(sendMail);

            if (argsJson != null) {
                invBuilder.setArgsData(argsJson.toString());
            }
            if (ipAddress != null) {
                invBuilder.setIpAddress(ipAddress);
            }
            if (Util.isValid(notifyUrl)) {
                invBuilder.setFromUrl(notifyUrl);
            }


            if (invitation == null) {
                // The invited org id is sent in the email id field.
                invBuilder.setEmailId(String.valueOf(inviteZoid));

                URI invitationUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(invitingZoid.longValue()));

                if(sendMail) {
                    invitationUri = invitationUri.addAttribute("send.mail", "true");
                }
                invitationUri = invitationUri.addAttribute("X-Org-Merge", "true");

                RestProtoUtil.POST(invitationUri, invBuilder.build());
            } else {
                // An existing invitation is addressed by the invited org id as its key.
                URI invitationUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(invitingZoid.longValue()), String.valueOf(inviteZoid));

                if(sendMail) {
                    invitationUri = invitationUri.addAttribute("send.mail", "true");
                }
                invitationUri = invitationUri.addAttribute("X-Org-Merge", "true");

                RestProtoUtil.PUT(invitationUri, invBuilder.build());
            }
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "JSONException while inviting org " + inviteZoid, e);
        }
    }

    public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long ZOID) throws IAMException {
        if (!Util.isValid(ZOID)) {
            throw new IAMException(IAMException.IAMErrorCode.O121);
        }
        // Lists only org merge invitations, which are the ones with invite status 3. Returns null
        // when the lookup returns nothing.
        Accounts.InvitationURI uri = Accounts.getInvitationURI(ZOID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(3))).build();
        AccountsProto.Account.Invitation[] invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(uri);
        if(invitations == null){
            return null;
        }
        List<AccountsProto.Account.Invitation> invList = new ArrayList<>(invitations.length);
        for(AccountsProto.Account.Invitation invitation : invitations)
        {
            invList.add(invitation);
        }
        return invList;
    }

    public List<VOMap<Object>> getUsersMigratedInOrgMerge(Long invitingZoid) throws IAMException {
        throw new UnsupportedOperationException("Database operation is not supported for this api");
    }

    public Iterator<OrgInvitation> getOrgInvitationIterator(long zoid) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<OrgInvitation> getOrgInvitationIterator(long zoid, int inviteStatus) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Collection<OrgInvitation> getOrgInvitations(long zoid, int start, int limit) throws IAMException {
        return Util.ORGAPI.getOrgInvitations(zoid, 0, start, limit);
    }

    /**
     * Returns one page of invitations, starting at start with at most limit entries. Returns null
     * rather than an empty collection when zoid is -1 or nothing matches.
     */
    @Override
    public Collection<OrgInvitation> getOrgInvitations(long zoid, int inviteStatus, int start, int limit) throws IAMException {
        try {
            if (zoid == -1) {
                return null;
            }
            // The page size must be positive and within the iterator threshold. For example, if
            // the threshold is 100, then limit 0 or 101 fails with U122.
            if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }

            Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(zoid));

            // An inviteStatus of -1 means any of the statuses 0, 1, 2 or 3.
            if (inviteStatus != -1) {
                Criteria statusCri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(inviteStatus));
                inviteUri = inviteUri.getQueryString().setCriteria(statusCri).build();
            } else {
                Criteria cri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(1))
                        .or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(3)))
                        .or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(0)))
                        .or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(2)));
                inviteUri = inviteUri.getQueryString().setCriteria(cri).build();
            }
            AccountsProto.Account.Invitation[] invites = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(inviteUri, start, limit);
            if (invites != null && invites.length > 0) {
                Collection<OrgInvitation> orgInvites = new ArrayList<>(invites.length);
                for (AccountsProto.Account.Invitation invite : invites) {
                    OrgInvitation oi = ProtoToZliteUtil._toOrgInvitation(zoid + "", invite);
                    orgInvites.add(oi);
                }
                return orgInvites;
            } else {
                return null;
            }
        } catch (Exception ex) {
            // An IAMException, such as U122 above, is passed through unchanged. Any other
            // exception is wrapped as Z101.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }
}
