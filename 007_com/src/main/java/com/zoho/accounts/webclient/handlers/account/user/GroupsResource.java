/*
 * Serves the REST operations on the current user's personal groups: listing them, creating one
 * with invitations, sending more invitations or renaming an existing one, and deleting or leaving
 * one. Each method takes the user and request from IAMUtil's current context rather than from its
 * arguments. Create and update share an invitation flow: remove duplicate addresses and the
 * caller's own, look up accounts, apply isAllowedToAdd, store a pending GroupInvitation (status
 * 0), mail a confirmation, and count the failures. Before any invitation is stored, both flows
 * check a per-user transaction limit, and they raise the matching counter once the invitations
 * have been sent. Failures reach the client as ICRESTException with a status code and a localized
 * message.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Group.GroupInvitation;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.AdvanceBruteForceControllerUsecases;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless apart from the static logger, so one instance can serve concurrent requests; all
 * per-call data lives in locals.
 */
public class GroupsResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(GroupsResource.class.getName());

    /**
     * Builds one DefaultResourceObject per personal group of the caller, in iterator order, and
     * adds member and pending-invitation details only when the URI's include list names them.
     */
    @Override
    public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
        try {
            ArrayList<ResourceObject> arrayList = new ArrayList<>();

            // The string form of the ZUID is passed to getGroupDetails, while the iterator below
            // takes the numeric form from getZUID.
            String zuid = IAMUtil.getCurrentUser().getZuid();

            Iterator<Group> groupList = Util.USERAPI.getUserPersonalGroupsIterator(IAMUtil.getCurrentUser().getZUID());
            while (groupList.hasNext()) {
                Group group = groupList.next();
                boolean needMembers = restURI.isIncluded("Members"); // NO I18N
                boolean isIncludedPendingInvitations = restURI.isIncluded("PendingInvitations"); // NO I18N

                JSONObject tmpGroupJson = WebClientUtil.getGroupDetails(group, needMembers, isIncludedPendingInvitations, zuid);
                DefaultResourceObject GroupsInfo = new DefaultResourceObject(tmpGroupJson);
                arrayList.add(GroupsInfo);
            }
            return arrayList;
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error occured while fetching the group information", e); // NO I18N
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL")); // NO I18N
        }
    }

    /**
     * The checks run in a fixed order before anything is written: policy, verified email, name,
     * members present, transaction limit, per-call cap, member cap, then deduplication. Only after
     * all of them pass is the group created and are the invitations sent.
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        WriteResourceObject wro = new WriteResourceObject(restURI);
        JSONObject newGroup = new JSONObject();
        int failedInvites = 0;
        try {
            // Without the personal-group policy, the request is rejected before the body is even
            // read.
            if (!IAMUtil.isCurrentUserAllowed(Policy.CREATE_PERSONAL_GROUP.getName())) {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.GROUP_USER_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.GROUP_USER_NOT_ALLOWED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.NO.PERMISSION"));
            }

            User cUser = IAMUtil.getCurrentUser();
            if (!cUser.hasVerifiedEmail()) {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.GROUP_USER_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.GROUP_USER_NOT_ALLOWED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.UNCONFIRM.EMAIL.ERROR.MSG")); // NO I18N
            }
            String zuId = cUser.getZuid();
            // Both fields are cast straight to String, so a value of another JSON type throws
            // ClassCastException, which the generic catch turns into GENERAL_ERROR.
            String grpnm = (String) resourceObject.get("grpname"); // NO I18N
            String grpdsc = (String) resourceObject.get("grpdesc"); // NO I18N

            if (!Util.isValid(grpnm)) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_GROUP_NAME.getCode()).setCustomErrorMessage(StatusCode.INVALID_GROUP_NAME.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.INVALID.GROUP"));
            }

            // Only absence is rejected here; an empty array passes this check and fails later as
            // "nothing left to invite".
            if (resourceObject.get("grpmembers") == null) { // NO I18N
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GROUP_MEMBER_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.GROUP_MEMBER_NOT_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.NO.INVITATIONS"));
            }
            // The same key array is used for the limit check and for the BruteForceController
            // increment after sending, so both track the same per-user counter.
            String[] params = {IAMUtil.getCurrentUser().getZuid()};
            // This check runs before the group is created, so a caller over the threshold leaves
            // nothing behind.
            if (DosControllerUtil.isUserTransactionLimitExceeded(params)) {
                LOGGER.log(Level.INFO, "@@@@@Email sent is blocked due to threshold reach - zuid:{0}, mail_type:{1}", new Object[]{IAMUtil.getCurrentUser().getZuid(), SendMail.MailType.GROUP_INVITATION.name()}); // NO I18N
                throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getCode()).setCustomErrorMessage(StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.USER.TRANSACTION.LIMIT.REACHED"));
            }
            String[] grpMem = Util.jsonArrayToStrArray((JSONArray) resourceObject.get("grpmembers")); // NO I18N

            long memberlimit = GroupUtil.getMaxAllowedGroupsMembersCount();

            // The per-call cap defaults to 10 and is compared with the raw array length, before
            // duplicates are removed; with the default, 11 entries are rejected even if all but
            // one are repeats.
            if (grpMem.length > Integer.parseInt(AccountsConfiguration.getConfiguration("max.personal.groupinvites.in.a.single.call", "10"))) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(StatusCode.IAM_EXCEPTION.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            // A non-positive limit means no cap. With a limit of 5, six raw entries are rejected.
            if (memberlimit > 0 && grpMem.length > memberlimit) {
                throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(StatusCode.MAX_GROUP_MEMBER_LIMIT_REACHED.getCode()).setCustomErrorMessage(StatusCode.MAX_GROUP_MEMBER_LIMIT_REACHED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.MEMBER.LIMIT.REACHED", memberlimit));
            }

            // Removes the caller's own addresses and exact repeats; List.contains uses
            // String.equals, so the match is case-sensitive. Example: ["a@x", "a@x", "me@x"],
            // where me@x belongs to the caller, gives ["a@x"].
            ArrayList<String> listOfEmails = new ArrayList<>();
            for (String email : grpMem) {
                if (cUser.containsEmail(email) || listOfEmails.contains(email)) {
                    continue;
                }
                listOfEmails.add(email);
            }

            // Reached when every entry was the caller's own address or a repeat, so the message
            // refers to inviting yourself.
            if (listOfEmails.isEmpty()) {
                throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS).setCustomErrorCode(StatusCode.USER_EXISTS.getCode()).setCustomErrorMessage(StatusCode.USER_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.ERROR.GROUPINVITE.YOURSELF"));
            }

            
            AccountsConstants.GroupType gt = AccountsConstants.GroupType.valueOf(AccountsConstants.GroupType.IAM.getType());
            // The group is created before any invitation is attempted, and invitation failures do
            // not remove it, so a group can exist with no invitations at all.
            String zgId = GroupUtil.createPersonalGroup(grpnm, grpdsc, gt, zuId);

            
            // Seeded with the creator's ZUID so that two different addresses belonging to one
            // account, or an address of the creator's own account, produce only one invitation.
            ArrayList<String> listOfZuids = new ArrayList(Arrays.asList(new String[] {zuId}));
            for (String email : listOfEmails) {
                //check the member shall be invited
                String inviteZuid = "-1"; // NO I18N
                User user = Util.USERAPI.getUser(email);
                // An existing user who is already listed or fails isAllowedToAdd is skipped
                // silently; it is not counted in failedInvites but is still counted in
                // listOfEmails.
                if (user != null) {
                    if (listOfZuids.contains(user.getZuid())) {
                        continue;
                    }
                    if (!isAllowedToAdd(cUser, user)) {
                        continue;
                    }
                    listOfZuids.add(user.getZuid());
                    inviteZuid = user.getZuid();
                }
                else if (("false").equals(AccountsConfiguration.getConfiguration("allow.signup.through.group.invitaion", "true"))){
                    failedInvites++;
                    continue;
                }
                GroupInvitation gi;
                // Only IAMException is counted per invitation; any other exception leaves the loop
                // for the outer catch, after the group has already been created.
                try {
                    gi = GroupInvitation.newBuilder()
                            .setInviteEmailId(email)
                            .setInviteZuid(inviteZuid)
                            .setInviteStatus(0)
                            .build();

                    // Stores the invitation with status 0, the same status that update later
                    // counts as pending. The mail is sent next, so an IAMException from the mail
                    // step counts as a failure even though the invitation is already stored.
                    Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, zgId, email).POSTONPUT(gi);
                    MailUtil.sendGroupConfirmation(zgId, email, null, user != null ? user.getLanguage() : null, null, request.getRemoteAddr());
                }
                catch (IAMException ex) {
                    failedInvites++;
                }
            }
            // Incremented once per call, however many invitations were sent.
            BruteForceController.increment(AdvanceBruteForceControllerUsecases.userTn.name(), params);
            
            String resultMsg = "";
            // The total is listOfEmails.size(). For 3 addresses with 1 failure, the FEW message
            // receives (1, 3); with 3 failures, the ALL message is used instead.
            if (failedInvites > 0) {
                if (failedInvites == listOfEmails.size()) {
                    resultMsg = Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.CREATE.ALL.INVITE.FAIL"); // NO I18N
                }
                else {
                    resultMsg = Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.CREATE.FEW.INVITE.FAIL", failedInvites, listOfEmails.size()); // NO I18N
                }
            }
            else {
                resultMsg = Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.CREATE.SUCCESS.UPDATE");
            }
            // The status code reports creation success even when invitations failed; only the
            // localized message tells the cases apart.
            restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_CREATION_SUCCESS.getCode()).setMessage(StatusCode.GROUP_CREATION_SUCCESS.getMessage()).addCustomProperty("localized_message",resultMsg);  // NO I18N
            // The group is reloaded so that the response carries the stored state, including
            // members and pending invitations.
            Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgId));
            newGroup = WebClientUtil.getGroupDetails(group, true, true, zuId);
            wro.setResourceObject(new DefaultResourceObject(newGroup));

            return wro;
        }
        catch (ICRESTException e1) {
            throw e1;
        }
        catch (IAMException ex) {
            if (IAMErrorCode.G140.name().equals(ex.getErrorCode())) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(ex.getErrorCode()).setCustomErrorMessage(IAMErrorCode.G140.getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.UNCONFIRM.PRIMARY.EMAIL.ERROR.MSG")); // NO I18N
            }
            if (IAMErrorCode.G127.name().equals(ex.getErrorCode())) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(ex.getErrorCode()).setCustomErrorMessage(IAMErrorCode.G127.getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.MODERATOR.LIMIT.REACHED")); // NO I18N
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(StatusCode.IAM_EXCEPTION.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL")); // NO I18N
            
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Error while adding group", ex); // NO I18N
            // A ResourceException carries its own error-code object, which is passed to the
            // client; any other exception becomes GENERAL_ERROR.
            if(ex instanceof ResourceException){
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)ex).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)ex).getErrorCodeObj().getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
        }
    }

    /**
     * The identifier is the group ID. When the body has "grpmembers", the call only sends
     * invitations and returns the pending list; otherwise it replaces the name and description.
     * Either way the caller must be the owner or a moderator.
     */
    @Override
    public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User cUser = IAMUtil.getCurrentUser();
        // Used only in the member-limit message.
        String supportEmail=  Util.getSupportEmailId(cUser);
        WriteResourceObject wro = new WriteResourceObject(uri);
        int failedInvites = 0;
        long zuId = cUser.getZUID();
        long zgId = Util.getLong(identifier);
        // Starts at -1 so that the G116 handler below always has a value to show, even when the
        // limit was never read, for example in the rename path.
        long memberlimit = -1l;
        try {
            Group g = Util.GROUPAPI.getGroup(zgId);

            if (g == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_GROUP.getCode()).setCustomErrorMessage(StatusCode.INVALID_GROUP.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.INVALID.GROUP"));
            }

            GroupMember grpmem = g.getMember(zuId);
            // A null member means the caller does not belong to the group at all.
            if (grpmem == null || (!grpmem.isOwner() && !grpmem.isModerator())) {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.GROUP_CURRENT_USER_CANNOT_INVITE.getCode()).setCustomErrorMessage(StatusCode.GROUP_CURRENT_USER_CANNOT_INVITE.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.NO.PERMISSION"));
            }

            // When "grpmembers" is present, any name or description in the same body is ignored.
            if (resourceObject.get("grpmembers") != null) { // NO I18N
                String[] invitemem = Util.jsonArrayToStrArray((JSONArray) resourceObject.get("grpmembers")); // NO I18N
                // Unlike create, an empty array is rejected here with an explicit error.
                if (invitemem.length < 1) {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GROUP_MEMBER_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.GROUP_MEMBER_NOT_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.NO.INVITATIONS"));
                }
                if (invitemem.length > Integer.parseInt(AccountsConfiguration.getConfiguration("max.personal.groupinvites.in.a.single.call", "10"))) {
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(StatusCode.IAM_EXCEPTION.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
                }
                memberlimit = GroupUtil.getMaxAllowedGroupsMembersCount();
                // Current members plus pending (status 0) invitations, minus one. Example: 5
                // members and 2 pending give 6; with a limit of 10, 5 new addresses make 11 and
                // are rejected, while 4 make 10 and pass. The raw array length is used, before
                // duplicates are removed.
                long groupMemAndPendingInvCount = g.getMemberCount() + RestProtoUtil.COUNT(Accounts.getGroupInvitationURI(g.getZaid(), g.getZGID()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build()) - 1;
                if (memberlimit > 0 && (invitemem.length + groupMemAndPendingInvCount) > memberlimit) {
                    throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_MEMBERS).setCustomErrorCode(StatusCode.MAX_GROUP_MEMBER_LIMIT_REACHED.getCode()).setCustomErrorMessage(StatusCode.MAX_GROUP_MEMBER_LIMIT_REACHED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.MEMBER.LIMIT.REACHED", memberlimit,supportEmail));
                }
                String[] params = {IAMUtil.getCurrentUser().getZuid()};
                // Checked after the permission and size checks but before any invitation is
                // stored.
                if (DosControllerUtil.isUserTransactionLimitExceeded(params)) {
                    LOGGER.log(Level.INFO, "@@@@@Email sent is blocked due to threshold reach - zuid:{0}, mail_type:{1}", new Object[]{IAMUtil.getCurrentUser().getZuid(), SendMail.MailType.GROUP_INVITATION.name()}); // NO I18N
                    throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getCode()).setCustomErrorMessage(StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.USER.TRANSACTION.LIMIT.REACHED"));
                }

                // Unlike create, all filtering happens in this first loop, including skipping
                // users who are already members. listOfEmails therefore holds only the addresses
                // that will actually be attempted, and each account is looked up twice.
                ArrayList<String> listOfEmails = new ArrayList<>();
                ArrayList<String> listOfZuids = new ArrayList<>(Arrays.asList(new String[] {String.valueOf(zuId)}));
                for (String email : invitemem) {
                    if (cUser.containsEmail(email) || listOfEmails.contains(email)) {
                        continue;
                    }
                    User user = Util.USERAPI.getUser(email);
                    if(user != null) {
                        if (listOfZuids.contains(user.getZuid())) {
                            continue;
                        }
                        if (!isAllowedToAdd(cUser, user)) {
                            continue;
                        }
                        if(g.getMember(user.getZUID()) != null) {
                            continue;
                        }
                        listOfZuids.add(user.getZuid());
                    }
                    listOfEmails.add(email);
                }
                if (listOfEmails.isEmpty()) {
                    // The singular or plural message is chosen from the raw request length: a
                    // single-element request gets the singular wording.
                    throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS).setCustomErrorCode(StatusCode.USER_EXISTS.getCode()).setCustomErrorMessage(StatusCode.USER_EXISTS.getMessage()).addCustomData("localized_message", invitemem.length == 1 ? Util.getI18NMsg(request, "IAM.GROUP.ERROR.GROUPINVITE.EXISTING") : Util.getI18NMsg(request, "IAM.GROUP.ERROR.GROUPINVITE.EXISTING.MEMBERS")); // NO I18N
                }
                
                // Declared outside the loop but reassigned on every pass, so a previous invitee's
                // ZUID is never carried over.
                String inviteZuid = "-1"; // NO I18N
                String zgid = String.valueOf(g.getZGID());
                // Read once for the whole call and reused for each address.
                boolean isSignupAllowed = DataHandler.getInstance().isSignupAllowed();
                for (String email : listOfEmails) {

                    //check the member shall be invited
                    User user = Util.USERAPI.getUser(email);
                    // An address with no account fails only when the signup-through-invitation
                    // setting is "false" and signup is also disallowed. Create checks only the
                    // setting.
                    if (user == null && ("false").equals(AccountsConfiguration.getConfiguration("allow.signup.through.group.invitaion", "true")) && !isSignupAllowed){
                        failedInvites++;
                        continue;
                    }

                    GroupInvitation gi;
                    try {
                        inviteZuid = (user != null) ? user.getZuid() : "-1"; // NO I18N
                        gi = GroupInvitation.newBuilder()
                                .setInviteEmailId(email)
                                .setInviteZuid(inviteZuid)
                                .setInviteStatus(0)
                                .build();

                        // The URI takes the numeric group ID, while the mail takes its string
                        // form.
                        Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, zgId, email).POSTONPUT(gi);
                        MailUtil.sendGroupConfirmation(zgid, email, null, user != null ? user.getLanguage() : null, null, request.getRemoteAddr());
                    }
                    catch (IAMException ex) {
                        failedInvites++;
                    }
                }
                String resultMsg = "";
                if (failedInvites > 0) {
                    if (failedInvites == listOfEmails.size()) {
                        resultMsg = Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.ALL.INVITE.FAIL"); // NO I18N
                    }
                    else {
                        resultMsg = Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.FEW.INVITE.FAIL", failedInvites, listOfEmails.size()); // NO I18N
                        
                    }
                }
                else {
                    // This branch has no failures, so the difference equals the list size; more
                    // than one gives the plural "invitations sent" message.
                    if(listOfEmails.size() - failedInvites > 1){
                        resultMsg = Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.SUCCESS.INVITATIONS.SENT"); // NO I18N
                    }
                    else{
                        resultMsg = Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.SUCCESS.INVITATION.SENT"); // NO I18N
                    }
                }
                // Raised only after the invitations were attempted; a call that throws earlier
                // does not count.
                BruteForceController.increment(AdvanceBruteForceControllerUsecases.userTn.name(), params);
                uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_INVITATIONS_SENT_SUCCESS.getCode()).setMessage(StatusCode.GROUP_INVITATIONS_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message",resultMsg);  // NO I18N

                JSONObject invitedMembers = new JSONObject();
                List<String> emails=new ArrayList();
                // Fetches every invitation of the group and keeps those with status 0, so the
                // response also lists invitations pending from earlier calls.
                GroupInvitation[] gis = Accounts.getGroupInvitationURI(RestProtoUtil.getZAIDFromZGID(String.valueOf(g.getZGID())), g.getZGID()).GETS();
                if (gis != null && gis.length > 0) {
                    for (GroupInvitation gi : gis) {
                        if (gi.getInviteStatus() == 0) {
                            emails.add(gi.getInviteEmailId());
                        }
                    }
                }
                invitedMembers = WebClientUtil.getGroupPendingInvitationDetails(emails);
                wro.setResourceObject(new DefaultResourceObject(invitedMembers));
                return wro;
            }

            // Both fields go to the protobuf builder setters, which throw NullPointerException on
            // null. A rename request therefore needs both fields, or it ends as GENERAL_ERROR.
            String grpnm = (String) resourceObject.get("grpname"); // NO I18N
            String grpdsc = (String) resourceObject.get("grpdesc"); // NO I18N
            AccountsProto.Account.Group.Builder gp = AccountsProto.Account.Group.newBuilder()
                    .setGroupName(grpnm)
                    .setGroupDescription(grpdsc);
            AccountsProto.Account.Group grp = gp.build();
            Accounts.getGroupURI(RestProtoUtil.getZAIDFromZGID(zgId), zgId).PUT(grp);
            // No resource object is set in this mode; only the status code and message are
            // returned.
            uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_DETAILS_UPDATE_SUCCESS.getCode()).setMessage(StatusCode.GROUP_DETAILS_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.SUCCESS.UPDATE"));  // NO I18N
            return wro;
        }
        catch (ICRESTException e1) {
            throw e1;
        }
        catch (IAMException ex) {
            // G116 gets the member-limit message with memberlimit, which is still -1 if the
            // exception came before the limit was read.
            if (IAMErrorCode.G116.name().equals(ex.getErrorCode())) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(StatusCode.IAM_EXCEPTION.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.MEMBER.LIMIT.REACHED", memberlimit,supportEmail)); // NO I18N

            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(StatusCode.IAM_EXCEPTION.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL")); // NO I18N

        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while updating group", e); // NO I18N
            if(e instanceof ResourceException){
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
        }
    }

    /**
     * The owner deletes the whole group and its photo files; any other member only removes their
     * own membership; a non-member gets false with no error and no message.
     */
    @Override
    public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        try {
            Group g = Util.GROUPAPI.getGroup(Util.getLong(identifier));
            if (g == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_GROUP.getCode()).setCustomErrorMessage(StatusCode.INVALID_GROUP.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.INVALID.GROUP"));
            }
            long zuId = IAMUtil.getCurrentUser().getZUID();

            // Only the stored owner ZUID qualifies; a moderator takes the leave path below
            // instead.
            if (g.getGroupOwnerZUID() == zuId) {
                boolean dresult = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE, g.getZGID()).DELETE();
                // The photo files are removed only after the group delete reports success; a false
                // result becomes GROUP_DELETION_FAILED.
                if (dresult) {
                    PhotoUtil.Type type = PhotoUtil.Type.GROUP;
                    String zgid = String.valueOf(g.getZGID());
                    // One file name per photo size (original, normal, thumbnail, stamp), all
                    // derived from the group ID, deleted in a single call.
                    ArrayList<String> fileList = new ArrayList<>();
                    fileList.add(PhotoUtil.Size.ORIGINAL.getFileName(type,zgid));
                    fileList.add(PhotoUtil.Size.NORMAL.getFileName(type,zgid));
                    fileList.add(PhotoUtil.Size.THUMBNAIL.getFileName(type,zgid));
                    fileList.add(PhotoUtil.Size.STAMP.getFileName(type,zgid));
                    AccountsSetup.getInstance().deleteDFile(fileList);
                    uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_DELETE_SUCCESS.getCode()).setMessage(StatusCode.GROUP_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.DELETE.SUCESS.REMOVE"));  // NO I18N
                    return true;
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GROUP_DELETION_FAILED.getCode()).setCustomErrorMessage(StatusCode.GROUP_DELETION_FAILED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            GroupMember mem = g.getMember(zuId);
            if (mem == null) {
                return false;
            }
            // The result of this DELETE is not checked; success is reported as long as it does not
            // throw.
            Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, g.getZGID(), zuId).DELETE();
            uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_MEMBER_DELETE_SUCCESS.getCode()).setMessage(StatusCode.GROUP_MEMBER_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUPSMEMBERS.DELETE.SUCESS.REMOVE"));  // NO I18N
            return true;
        }
        catch (ICRESTException e1) {
            throw e1;
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Error while deleting Group", ex); // NO I18N
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL")); // NO I18N
        }
    }

    /**
     * The checks are ordered, and the first match decides. Example: an inviter in org 7 with the
     * policy and an invitee in org 9 depend on the invitee's own policy. An inviter with ZOID -1
     * and an invitee in org 9 skip the second check and also reach the invitee's policy. Two users
     * who both have ZOID -1 match at the first check. An IAMException during the policy lookup is
     * logged and counts as not allowed.
     */
    private boolean isAllowedToAdd(User loggedInUser, User userToBeAdded) {
        // Users of the same organization can always be added

        if (loggedInUser.getZOID() == userToBeAdded.getZOID()) {
            return true;
        }
        // Checks the logged in user is from organization
        if (loggedInUser.getZOID() != -1 && !IAMUtil.isCurrentUserAllowed(Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName())) {
            return false;
        }
        // Checks the user to be invited is portal user
        if (userToBeAdded.getZOID() == -1) {
            return true;
        }
        // Check the user to be invited is from a another org and policy is enabled
        boolean isAllowed = false;
        try {
            isAllowed = Util.AUTHAPI.isUserAllowed(userToBeAdded.getZUID(), Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
        }
        catch (IAMException ex) {
            LOGGER.log(Level.WARNING, "Exception while checking the policy ZUID : {0} ZOID {1} , {2}", new Object[]{userToBeAdded.getZUID(), userToBeAdded.getZOID(), ex});
        }
        return isAllowed;
    }
}
