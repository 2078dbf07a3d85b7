/*
 * Serves the REST operations on the current user's personal groups: listing them, creating one
 * with invitations, inviting members or renaming, and deleting or leaving. Each method takes the
 * user and request from IAMUtil's per-request context, checks permissions, then calls the group,
 * user and invitation APIs. Create and update use the same invitation path: filter the requested
 * addresses, store one invitation per address with status 0, send a confirmation mail, then
 * increment a per-user transaction counter that was checked before any invitation was made. Every
 * failure reaches the client as an ICRESTException carrying a status code and a localized message.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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
 * <p>
 * This Resource is used to perform the various operations associated with
 * personal groups.
 * <p>
 *
 * @see ICRESTResourceHandler
 */
public class GroupsResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(GroupsResource.class.getName());

	/**
	 * Returns the personal groups to which the currently logged in user is part of.
	 *
	 * @param restURI For retreiving request URI
	 * @throws ICRESTException
	 * @return List of Resource objects
	 */

	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException
	{
		try
		{
			// One resource object per personal group. The list is empty, not an error, when the
			// user belongs to no group.
			ArrayList<ResourceObject> arrayList = new ArrayList<ResourceObject>();
			// The string form of the ZUID goes to getGroupDetails, while the long form from
			// getZUID drives the group lookup.
			String zuid = IAMUtil.getCurrentUser().getZuid();
			Iterator<Group> groupList = Util.USERAPI.getUserPersonalGroupsIterator(IAMUtil.getCurrentUser().getZUID());
			while (groupList.hasNext())
			{
				Group group = groupList.next();
				// Both flags come from the request's include parameters, so every group in the
				// response is built with the same member and pending-invitation detail.
				boolean needMembers = restURI.isIncluded("Members");
				boolean isIncludedPendingInvitations = restURI.isIncluded("PendingInvitations");
				JSONObject tmpGroupJson = WebClientUtil.getGroupDetails(group, needMembers, isIncludedPendingInvitations, zuid);
				DefaultResourceObject GroupsInfo = new DefaultResourceObject(tmpGroupJson);
				arrayList.add(GroupsInfo);
			}
			return arrayList;
		}
		catch (Exception e)
		{
			// Any failure, including one while building a single group's details, discards the
			// whole list. The client gets only the generic error, and the cause is kept in this
			// log entry.
			LOGGER.log(Level.WARNING, "Error occured while fetching the group information", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Creates a personal group.
	 * <p>
	 *
	 * @param restURI        For retreiving request URI
	 * @param resourceObject For retreiving the group details
	 * @throws ICRESTException
	 * @return WriteResourceObject
	 */

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		// Used for localized error messages and for the remote address passed to each invitation
		// mail.
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		WriteResourceObject wro = new WriteResourceObject(restURI);
		JSONObject newGroup = new JSONObject();
		try
		{
			// The org policy check runs before the payload is read, so a user without the policy
			// gets a permission error whatever the body holds.
			if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CREATE_PERSONAL_GROUP.getName()))
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_USER_NOT_ALLOWED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_USER_NOT_ALLOWED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.NO.PERMISSION"));
			}
			User cUser = IAMUtil.getCurrentUser();
			if (!cUser.hasVerifiedEmail())
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_USER_NOT_ALLOWED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_USER_NOT_ALLOWED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.UNCONFIRM.EMAIL.ERROR.MSG"));
			}
			String zuId = cUser.getZuid();
			// Non-string values fail the cast and end in the generic error from the last catch
			// block. The description is not checked here and may be null.
			String grpnm = (String) resourceObject.get("grpname");
			String grpdsc = (String) resourceObject.get("grpdesc");
			if (!Util.isValid(grpnm))
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_GROUP_NAME.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_GROUP_NAME.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.INVALID.GROUP"));
			}
			// Only a missing field is rejected here. An empty array passes this check and is
			// rejected below once no addresses remain.
			if (resourceObject.get("grpmembers") == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_MEMBER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_MEMBER_NOT_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.NO.INVITATIONS"));
			}
			// The same key array is used for the limit check here and for the counter increment
			// after all mails are sent. A request that fails in between is therefore not counted.
			String[] params = new String[]{IAMUtil.getCurrentUser().getZuid()};
			if (DosControllerUtil.isUserTransactionLimitExceeded(params))
			{
				LOGGER.log(Level.INFO, "@@@@@Email sent is blocked due to threshold reach - zuid:{0}, mail_type:{1}", new Object[]{IAMUtil.getCurrentUser().getZuid(), SendMail.MailType.GROUP_INVITATION.name()});
				throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(IAMStatusCode.StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.USER.TRANSACTION.LIMIT.REACHED"));
			}
			String grpMem[] = Util.jsonArrayToStrArray((JSONArray) resourceObject.get("grpmembers"));
			// A limit of zero or less disables the check. The count is taken before duplicates are
			// removed, so with a limit of 50, a list of 51 entries is rejected even if some
			// entries repeat.
			long memberlimit = GroupUtil.getMaxAllowedGroupsMembersCount();
			if (memberlimit > 0 && grpMem.length > memberlimit)
			{
				throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(IAMStatusCode.StatusCode.MAX_GROUP_MEMBER_LIMIT_REACHED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.MAX_GROUP_MEMBER_LIMIT_REACHED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.MEMBER.LIMIT.REACHED", memberlimit));
			}
			ArrayList<String> listOfEmails = new ArrayList<String>();
			// Drops the caller's own addresses and exact-string repeats, since List.contains
			// compares with equals. For example, ["a@x", "a@x", own@x] leaves ["a@x"].
			for (String email : grpMem)
			{
				if (!cUser.containsEmail(email) && !listOfEmails.contains(email))
				{
					listOfEmails.add(email);
				}
			}
			// Reached when every address was the caller's own or the array was empty. For example,
			// [own@x] ends here with the "invite yourself" message.
			if (listOfEmails.isEmpty())
			{
				throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.ERROR.GROUPINVITE.YOURSELF"));
			}
			AccountsConstants.GroupType gt = AccountsConstants.GroupType.valueOf(AccountsConstants.GroupType.IAM.getType());
			// The group is stored before any invitation. An exception inside the loop below leaves
			// the group and any invitations already made in place.
			String zgId = GroupUtil.createPersonalGroup(grpnm, grpdsc, gt, zuId);
			// Seeded with the creator's ZUID so that an address resolving to the creator's account
			// is skipped. If two addresses resolve to the same account, the second one is also
			// skipped.
			ArrayList<String> listOfZuids = new ArrayList<String>(Arrays.asList(new String[]{zuId}));
			for (String email : listOfEmails)
			{
				// Addresses with no account are still invited, with "-1" as the invitee ZUID.
				String inviteZuid = "-1";
				User user = Util.USERAPI.getUser(email);
				if (user != null)
				{
					if (listOfZuids.contains(user.getZuid()))
					{
						continue;
					}
					// Invitees that fail the org check are skipped silently, and no error reports
					// them to the caller.
					if (!isAllowedToAdd(cUser, user))
					{
						continue;
					}
					listOfZuids.add(user.getZuid());
					inviteZuid = user.getZuid();
				}
				// Status 0 is the state that update later counts and lists as a pending
				// invitation.
				AccountsProto.Account.Group.GroupInvitation gi = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteEmailId(email).setInviteZuid(inviteZuid).setInviteStatus(0).build();
				Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, zgId, email).POSTONPUT(gi);
				// The mail uses the invitee's language when the address has an account, and null
				// otherwise.
				MailUtil.sendGroupConfirmation(zgId, email, null, user != null ? user.getLanguage() : null, null, request.getRemoteAddr());
			}
			BruteForceController.increment(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(), params);
			// Success status and message are set on the response before the new group is read
			// back. A failure in that read still turns into an error response.
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GROUP_CREATION_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GROUP_CREATION_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.CREATE.SUCCESS.UPDATE"));
			Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgId));
			// The group is re-read so the response carries its stored state, with members and
			// pending invitations included.
			newGroup = WebClientUtil.getGroupDetails(group, true, true, zuId);
			wro.setResourceObject(new DefaultResourceObject(newGroup));
			return wro;
		}
		catch(ICRESTException e1)
		{
			// Rethrown as-is so the specific codes built above are not replaced by the generic
			// handler below.
			throw e1;
		}
		catch(IAMException ex)
		{
			// Only error codes G140 and G127 get their own localized messages. Every other
			// IAMException becomes the generic IAM_EXCEPTION response.
			if (IAMException.IAMErrorCode.G140.name().equals(ex.getErrorCode()))
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(ex.getErrorCode()).setCustomErrorMessage(IAMException.IAMErrorCode.G140.getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.UNCONFIRM.PRIMARY.EMAIL.ERROR.MSG"));
			}
			else if (IAMException.IAMErrorCode.G127.name().equals(ex.getErrorCode()))
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(ex.getErrorCode()).setCustomErrorMessage(IAMException.IAMErrorCode.G127.getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.MODERATOR.LIMIT.REACHED"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.IAM_EXCEPTION.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "Error while adding group", ex);
			if (ex instanceof ResourceException)
			{
				// Passes the resource layer's own error code and description through, but with the
				// general localized message.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) ex).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) ex).getErrorCodeObj().getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Invites new members to the group, or updates its name and description
	 * when no members are given.
	 * <p>
	 *
	 * @param uri            For retreiving request URI
	 * @param resourceObject For retreiving the group details
	 * @param identifier     For identifying a particular group
	 * @return WriteResourceObject
	 * @throws ICRESTException
	 */

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User cUser = IAMUtil.getCurrentUser();
		// Resolved up front because both the member-limit error and the G116 handler put it into
		// their messages.
		String supportEmail = Util.getSupportEmailId(cUser);
		WriteResourceObject wro = new WriteResourceObject(uri);
		long zuId = cUser.getZUID();
		long zgId = Util.getLong(identifier);
		// Stays -1 until the invite branch reads the limit. A G116 raised before that point
		// reports -1 in its message.
		long memberlimit = -1L;
		try
		{
			Group g = Util.GROUPAPI.getGroup(zgId);
			if (g == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_GROUP.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_GROUP.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.INVALID.GROUP"));
			}
			GroupMember grpmem = g.getMember(zuId);
			// Non-members and plain members are refused. Only an owner or a moderator may invite
			// or rename.
			if (grpmem == null || (!grpmem.isOwner() && !grpmem.isModerator()))
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_CURRENT_USER_CANNOT_INVITE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_CURRENT_USER_CANNOT_INVITE.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.NO.PERMISSION"));
			}
			// The presence of "grpmembers" selects the invite branch. Without it the request
			// renames the group and changes its description.
			if (resourceObject.get("grpmembers") != null)
			{
				String invitemem[] = Util.jsonArrayToStrArray((JSONArray) resourceObject.get("grpmembers"));
				if (invitemem.length < 1)
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_MEMBER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_MEMBER_NOT_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.CREATE.ERROR.NO.INVITATIONS"));
				}
				memberlimit = GroupUtil.getMaxAllowedGroupsMembersCount();
				// Current members plus invitations still at status 0, minus one. With 10 members
				// and 3 pending, the count is 12; with a limit of 15, inviting 4 gives 16 and is
				// rejected, while inviting 3 gives 15 and passes.
				long groupMemAndPendingInvCount = g.getMemberCount() + RestProtoUtil.COUNT(Accounts.getGroupInvitationURI(g.getZaid(), g.getZGID()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build()) - 1;
				// The raw array length is used before filtering, so repeated or already-member
				// addresses still count toward the limit.
				if (memberlimit > 0 && invitemem.length + groupMemAndPendingInvCount > memberlimit)
				{
					throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_MEMBERS).setCustomErrorCode(IAMStatusCode.StatusCode.MAX_GROUP_MEMBER_LIMIT_REACHED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.MAX_GROUP_MEMBER_LIMIT_REACHED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.MEMBER.LIMIT.REACHED", memberlimit, supportEmail));
				}
				String[] params = new String[]{IAMUtil.getCurrentUser().getZuid()};
				if (DosControllerUtil.isUserTransactionLimitExceeded(params))
				{
					LOGGER.log(Level.INFO, "@@@@@Email sent is blocked due to threshold reach - zuid:{0}, mail_type:{1}", new Object[]{IAMUtil.getCurrentUser().getZuid(), SendMail.MailType.GROUP_INVITATION.name()});
					throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(IAMStatusCode.StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.USER.TRANSACTION.LIMIT.REACHED"));
				}
				ArrayList<String> listOfEmails = new ArrayList<String>();
				ArrayList<String> listOfZuids = new ArrayList<String>(Arrays.asList(new String[]{String.valueOf(zuId)}));
				// Besides the filters used in create, this loop also skips accounts that are
				// already members of the group. Addresses that already have a pending invitation
				// are not filtered.
				for (String email : invitemem)
				{
					if (cUser.containsEmail(email) || listOfEmails.contains(email))
					{
						continue;
					}
					User user = Util.USERAPI.getUser(email);
					if (user != null)
					{
						if (listOfZuids.contains(user.getZuid()))
						{
							continue;
						}
						if (!isAllowedToAdd(cUser, user))
						{
							continue;
						}
						if (g.getMember(user.getZUID()) != null)
						{
							continue;
						}
						listOfZuids.add(user.getZuid());
					}
					listOfEmails.add(email);
				}
				if (listOfEmails.isEmpty())
				{
					// The choice between the singular and plural message depends on how many
					// addresses were requested, not on how many were filtered out.
					throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS.getMessage()).addCustomData("localized_message", (invitemem.length == 1) ? Util.getI18NMsg(request, "IAM.GROUP.ERROR.GROUPINVITE.EXISTING") : Util.getI18NMsg(request, "IAM.GROUP.ERROR.GROUPINVITE.EXISTING.MEMBERS"));
				}
				String zgid = String.valueOf(g.getZGID());
				for (String email : listOfEmails)
				{
					// Looked up again only to pick the mail language. Unlike create, the stored
					// invitation carries no invitee ZUID.
					User user = Util.USERAPI.getUser(email);
					AccountsProto.Account.Group.GroupInvitation gi = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteEmailId(email).setInviteStatus(0).build();
					Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, zgId, email).POSTONPUT(gi);
					MailUtil.sendGroupConfirmation(zgid, email, null, user != null ? user.getLanguage() : null, null, request.getRemoteAddr());
				}
				// Counted only after every invitation and mail in the loop succeeded.
				BruteForceController.increment(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(), params);
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GROUP_INVITATIONS_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GROUP_INVITATIONS_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", invitemem.length == 1 ? Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.SUCCESS.INVITATION.SENT") : Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.SUCCESS.INVITATIONS.SENT"));
				// retrieving the pending invitations after inviting, which are used to update the webclient
				JSONObject invitedMembers = new JSONObject();
				List<String> emails = new ArrayList<>();
				// All of the group's invitations are read back and only those at status 0 are
				// kept. The response therefore holds the pending invitation details, not the full
				// group.
				AccountsProto.Account.Group.GroupInvitation gis[] = Accounts.getGroupInvitationURI(RestProtoUtil.getZAIDFromZGID(String.valueOf(g.getZGID())), g.getZGID()).GETS();
				if (gis != null && gis.length > 0)
				{
					for (AccountsProto.Account.Group.GroupInvitation gi : gis)
					{
						if (gi.getInviteStatus() == 0)
						{
							emails.add(gi.getInviteEmailId());
						}
					}
				}
				invitedMembers = WebClientUtil.getGroupPendingInvitationDetails(emails);
				wro.setResourceObject(new DefaultResourceObject(invitedMembers));
				return wro;
			}
			// Rename branch: name and description are written together, so leaving one out of the
			// body sends a null value for it in the update.
			String grpnm = (String) resourceObject.get("grpname");
			String grpdsc = (String) resourceObject.get("grpdesc");
			AccountsProto.Account.Group grp = AccountsProto.Account.Group.newBuilder().setGroupName(grpnm).setGroupDescription(grpdsc).build();
			Accounts.getGroupURI(RestProtoUtil.getZAIDFromZGID(zgId), zgId).PUT(grp);
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GROUP_DETAILS_UPDATE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GROUP_DETAILS_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.SUCCESS.UPDATE"));
		}
		catch(ICRESTException e1)
		{
			// Keeps the specific ICRESTException codes built above from being remapped by the
			// handlers below.
			throw e1;
		}
		catch(IAMException ex)
		{
			// G116 is reported with the member-limit message, using the limit read in the invite
			// branch.
			if (IAMException.IAMErrorCode.G116.name().equals(ex.getErrorCode()))
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.IAM_EXCEPTION.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.MEMBER.LIMIT.REACHED", memberlimit, supportEmail));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.IAM_EXCEPTION.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Error while updating group", e);
			if (e instanceof ResourceException)
			{
				// The resource layer's error code and description are passed through to the
				// client.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
		// Reached only by the rename branch, which returns no resource object.
		return wro;
	}

	/**
	 * Deletes the group when the current user owns it, otherwise removes the
	 * current user from the group.
	 * <p>
	 *
	 * @param uri        For retreiving request URI
	 * @param identifier For identifying a particular group
	 * @return returns a boolean
	 * @throws ICRESTException
	 */

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try
		{
			// A missing group gives the same invalid-group error that update uses.
			Group g = Util.GROUPAPI.getGroup(Util.getLong(identifier));
			if (g == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_GROUP.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_GROUP.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.INVALID.GROUP"));
			}
			long zuId = IAMUtil.getCurrentUser().getZUID();
			// The owner's delete removes the whole group. Any other caller can only remove their
			// own membership.
			if (g.getGroupOwnerZUID() == zuId)
			{
				boolean dresult = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE, g.getZGID()).DELETE();
				// A false result from DELETE is turned into an explicit deletion-failed error
				// rather than a false return.
				if (dresult)
				{
					uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GROUP_DELETE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GROUP_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.DELETE.SUCESS.REMOVE"));
					return true;
				}
				else
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_DELETION_FAILED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_DELETION_FAILED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
				}
			}
			else
			{
				GroupMember mem = g.getMember(zuId);
				if (mem == null)
				{
					// A caller who is neither owner nor member gets false, with no error code or
					// message set.
					return false;
				}
				else
				{
					// Only the caller's own membership is deleted, whatever role they hold in the
					// group.
					Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, g.getZGID(), zuId).DELETE();
					uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GROUP_MEMBER_DELETE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GROUP_MEMBER_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUPSMEMBERS.DELETE.SUCESS.REMOVE"));
					return true;
				}
			}
		}
		catch(ICRESTException e1)
		{
			throw e1;
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "Error while deleting Group", ex);
			// Unlike create and update, ResourceException details are not passed through here.
			// Every unexpected failure gives the generic error.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Decides by organization id whether an invitee may be added. Inviter and invitee in the same
	 * org gives true, including when both are -1. An inviter in an org without the policy for
	 * non-org users gives false. An invitee whose org id is -1 gives true. Otherwise the invitee's
	 * own policy decides.
	 */
	private boolean isAllowedToAdd(User loggedInUser, User userToBeAdded)
	{
		if (loggedInUser.getZOID() == userToBeAdded.getZOID())
		{
			return true;
		}
		// This checks the current request's user, not the parameter. Both callers pass the current
		// user, so the two match.
		if (loggedInUser.getZOID() != -1 && !IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName()))
		{
			return false;
		}
		if (userToBeAdded.getZOID() == -1)
		{
			return true;
		}
		boolean isAllowed = false;
		try
		{
			// Checked against the invitee's account. For example, an invitee in another org
			// without this policy is skipped by the calling loop.
			isAllowed = Util.AUTHAPI.isUserAllowed(userToBeAdded.getZUID(), OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
		}
		catch (IAMException ex)
		{
			// A failed lookup is logged and leaves the result false, so the invitee is skipped and
			// the request continues.
			LOGGER.log(Level.WARNING, "Exception while checking the policy ZUID : {0} ZOID {1} , {2}", new Object[]{userToBeAdded.getZUID(), userToBeAdded.getZOID(), ex});
		}
		return isAllowed;
	}

}
