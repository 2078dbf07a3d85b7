package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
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
import com.zoho.accounts.AccountsConstants.BundleConflictType;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
	
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	
	
	public VOMap<VOMap<List<String>>> associateToParent(int childOrgType, String childZsoid, String parentOwner, int parentOrgType, String parentZid) throws IAMException
	{
		// -1 marks an unset org type and is rejected along with any invalid id.
		if ( childOrgType == -1 || parentOrgType == -1
				|| !IAMUtil.isValidZid(childZsoid) || !IAMUtil.isValidZid(parentOwner) || !IAMUtil.isValidZid(parentZid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}

		Triple<ServiceOrg, User, String> validatedResult = validateParentAppAndOwnerUser(childOrgType, childZsoid, parentOrgType, parentZid, parentOwner);

		VOMap<List<String>> associateToParentConflictUsers = checkAssociateToParentConflictUsers(parentOrgType, parentZid, validatedResult);

		// Every conflict type is counted here, including the ones skipped below and the external
		// ones, so the raised limit can exceed the members actually added.
		int memberSize = 0;

		for (String key : associateToParentConflictUsers.keySet())
		{
			memberSize += associateToParentConflictUsers.get(key).size();
		}

		String parentZoid = validatedResult.getRight();

		// The parent zoid is only known for an app account parent or a migrated service org
		// parent; otherwise the user limit is left untouched.
		if(IAMUtil.isValid(parentZoid))
		{
			long parentZoidLong = IAMUtil.getLong(parentZoid);
			OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(parentZoidLong);

			long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(parentZoidLong, 1);
			long totalAllowedUsersCount = activeOrgUsersCount + memberSize;
			int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();

			if (totalAllowedUsersCount >= maxAllowedUsers)
			{
				/*
				 * Append 10% to existing count of allowed users
				 */

				totalAllowedUsersCount = totalAllowedUsersCount + (totalAllowedUsersCount / 10);

				RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(parentZoidLong, OrgPolicy.Policy.MAX_USERS.getName()),
						AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.MAX_USERS.getName()).setPolicyValue(String.valueOf(totalAllowedUsersCount)).build()
						);
	
			}
		}

		VOMap<List<String>> errorToZuids = new VOMap<List<String>>();

		for (String associationConflict : associateToParentConflictUsers.keySet())
		{
			BundleConflictType conflictType = BundleConflictType.conflictOf(associationConflict);

			// Skipped types still appear under CONFLICT in the result, but no member is added for
			// them.
			if (!conflictType.shouldProcessByIAM())
			{
				continue;
			}

			for (String zuid : associateToParentConflictUsers.get(associationConflict))
			{
				try
				{
					// Active conflict types add the member with status 1, inactive ones with 0.
					int memberStatus = (conflictType.isActive()) ? 1 : 0;

					boolean isAdded = false;

					if (conflictType.isExternal())
					{
						isAdded = processExternalUserForParentApp(parentOrgType, parentZid, zuid, memberStatus);
					}
					else
					{
						isAdded = processUserForParentApp(parentOrgType, parentZid, parentZoid, zuid, memberStatus);
					}

					if (!isAdded)
					{
						AppModelUtil.addResponse(IAMErrorCode.APSER108.getErrorCode(), zuid, errorToZuids);
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.INFO, "Error while adding member:{0}, ex:{1}", new Object[] { zuid, e });

					IAMErrorCode errorCode = IAMErrorCode.Z101;

					if ((e instanceof IAMException) && (((IAMException) e).getErrorCodeObj() != null))
					{
						errorCode = ((IAMException) e).getErrorCodeObj();
					}

					AppModelUtil.addResponse(errorCode.getErrorCode(), zuid, errorToZuids);
				}
			}
		}

		// This runs even when some or all members failed, so the child is linked to the parent
		// regardless of the ERROR entries. A directory parent sets only the directory id.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
		if (parentOrgType == OrgType.DIRECTORY.getType())
		{
			sorgB.setDirectoryZaaid(parentZid);
		}
		else
		{
			sorgB.setParentOrgType(parentOrgType);
			sorgB.setParentZaaid(parentZid);
		}
		VOMap<VOMap<List<String>>> result = new VOMap<VOMap<List<String>>>();
		result.put("CONFLICT", associateToParentConflictUsers);
		result.put("ERROR", errorToZuids);

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(childOrgType);
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, childZsoid, childOrgType)
		, sorgB.build());

		return result;
	}

	private boolean processUserForParentApp(int parentOrgType, String parentZid, String parentZoid, String zuid, int memberStatus) throws IAMException
	{
		User user = Util.getValidatedUser(zuid);

		long parentZidLong = Long.parseLong(parentZid);
		OrgType parentOrgTypeEnum = OrgType.valueOf(parentOrgType, false, true, true);
		boolean isParentAppAccountModel = parentOrgTypeEnum.isAppAccountType();

		if (isParentAppAccountModel)
		{

			// A user outside any org is first put into the parent's org before becoming an account
			// member.
			if (!user.isOrgUser())
			{
				Util.USERAPI.assignUserToOrg(user.getZUID(), IAMUtil.getLong(parentZoid), 0, false, true);
			}

			String zarid = ProtoUtil.getZarid(parentOrgTypeEnum.getServiceName(), "User");
			AccountMember accountMember = new AccountMember(user.getZuid(), zarid);

			/*
			 * The status is taken from the given member status.
			 */
			accountMember.setActive(memberStatus);
			try
			{
				// The flag is set only for this addMember call and reset in finally, so later
				// calls on the same thread never see it, even when addMember throws.
				ThreadLocalObjects.addToThreadLocal("use.status.from.member", true);
				return Util.appAccountVOAPI.addMember(parentOrgType, parentZidLong, accountMember);
			}
			finally
			{
				ThreadLocalObjects.addToThreadLocal("use.status.from.member", false);
			}
		}

		// sorg

		ServiceOrgMember sorgMember = new ServiceOrgMember(user.getZuid(), 0);
		sorgMember.setActive(memberStatus);
		return Util.serviceOrgAPI.addMember(parentOrgType, parentZidLong, sorgMember);
	}

	/**
	 * Returns false for a non app account parent, which the caller records as APSER108.
	 */
	private boolean processExternalUserForParentApp(int parentOrgType, String parentZid, String zuid, int memberStatus) throws IAMException
	{
		User user = Util.getValidatedUser(zuid);

		OrgType parentOrgTypeEnum = OrgType.valueOf(parentOrgType, false, true, true);
		boolean isParentAppAccountModel = parentOrgTypeEnum.isAppAccountType();

		if (!isParentAppAccountModel)
		{
			/*
			 * External membership is only added for app account parents
			 */
			LOGGER.log(Level.WARNING, "External Member:{0} for Sorg:{1}.", new Object[] { zuid, parentZid });
			return false;
		}

		String zarid = ProtoUtil.getZarid(parentOrgTypeEnum.getServiceName(), "User");
		AccountMember accountMember = new AccountMember(user.getZuid(), zarid);
		accountMember.setActive(memberStatus);
		return Util.appAccountVOAPI.addExternalMember(parentOrgType, parentZid, accountMember);
	}

	private Triple<ServiceOrg, User, String> validateParentAppAndOwnerUser(int orgType, String zsoid, int parentOrgType, String parentZid, String parentOwner) throws IAMException
	{
		long childZsoidLong = IAMUtil.getLong(zsoid);
		long parentZidLong = IAMUtil.getLong(parentZid);
		ServiceOrg childSorg = Util.serviceOrgAPI.getServiceOrg(orgType, childZsoidLong);

		validateServiceOrgStatus(childSorg);

		// A child that already has a parent cannot be moved to another one.
		if (childSorg.getParentOrgType() != -1 || (childSorg.getParentZaaid() != -1))
		{
			throw new IAMException(IAMErrorCode.SORG120);
		}
		// A child may hold a directory and a non-directory parent, but never two directories.
		if ((childSorg.getDirectoryZaaid() != -1) && (parentOrgType == OrgType.DIRECTORY.getType()))
		{
			throw new IAMException(IAMErrorCode.SORG120);
		}
		User parentOwnerUser = Util.getValidatedUser(parentOwner);

		boolean isParentAppAccountModel = OrgType.isAppAccountType(parentOrgType);
		String parentzoid = null;
		String childzoid = null;

		if (isParentAppAccountModel)
		{
			AppAccount parentService = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZidLong);

			if (parentService == null)
			{
				throw new IAMException(IAMErrorCode.SORG117);
			}
			parentzoid = parentService.getZaid();
		}
		else
		{
			ServiceOrg parentService = Util.serviceOrgAPI.getServiceOrg(parentOrgType, parentZidLong);

			if (parentService == null)
			{
				throw new IAMException(IAMErrorCode.SORG117);
			}
			if (parentService.isMigratedToOrg())
			{
				parentzoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
			}
		}

		// The parent owner must belong to the parent's org whenever that org is known.
		if (IAMUtil.isValid(parentzoid) && !parentzoid.equals(parentOwnerUser.getZoid()))
		{
			// invalid owner user, not part of parent service
			throw new IAMException(IAMErrorCode.SORG164);
		}

		if (childSorg.isMigratedToOrg())
		{
			childzoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
		}

		// When either side has no zoid the org match is not enforced.
		if (IAMUtil.isValid(parentzoid, childzoid))
		{
			if (!parentzoid.equals(childzoid))
			{
				throw new IAMException(IAMErrorCode.SORG116);
			}
		}
		// The right element is null for an unmigrated service org parent, and sameOrgUser is then
		// always false.
		return ImmutableTriple.of(childSorg, parentOwnerUser, parentzoid);
	}

	/**
	 * Groups the child service org's members that are not yet members of the
	 * parent by conflict type. Members of user types 6, 8 and 9 and members
	 * already in the parent are skipped.
	 * <ol>
	 * <li>A member with a pending invitation in the parent is CAN_BE_CONFIRMED,
	 * or CAN_BE_CONFIRMED_EXTERNAL if the member cannot be added to the parent.</li>
	 * <li>Otherwise the member is NEW_CONFIRMED_ACTIVE/INACTIVE if it can be added
	 * to the parent, else NEW_EXTERNAL_ACTIVE/INACTIVE.</li>
	 * </ol>
	 * A member can be added when the parent is not an app account, when the user
	 * belongs to the parent's org, or when the user is not an org user and may be
	 * added or invited by the parent owner's domains.
	 *
	 * @param parentOrgType org type of the parent
	 * @param parentZid id of the parent
	 * @param validatedResult child sorg, parent owner user and parent zoid
	 * @throws IAMException
	 */

	private VOMap<List<String>> checkAssociateToParentConflictUsers(int parentOrgType, String parentZid, Triple<ServiceOrg, User, String> validatedResult) throws IAMException
	{
		if(validatedResult == null)
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		
		ServiceOrg childSorg = validatedResult.getLeft();
		User parentOwnerUser = validatedResult.getMiddle();

		String parentzoid = validatedResult.getRight();

		boolean isParentAppAccountModel = OrgType.isAppAccountType(parentOrgType);

		long parentZidLong = IAMUtil.getLong(parentZid);

		List<Invitation> parentInvitations = null;

		if (isParentAppAccountModel)
		{
			parentInvitations = Util.appAccountVOAPI.getAppAccountInvitations(parentOrgType, parentZidLong);
		}
		else
		{
			parentInvitations = Util.serviceOrgAPI.getInvitations(parentOrgType, parentZidLong);
		}

		Set<String> parentPendingUsersEmail = null;
		if (parentInvitations != null)
		{
			parentPendingUsersEmail = new HashSet<String>();

			for (Invitation invitation : parentInvitations)
			{
				// Only invitations with status 0 count as pending; other invitations do not mark a
				// member.
				if (invitation.getAppServiceInvitationStatus() == 0)
				{
					parentPendingUsersEmail.add(invitation.getEmailId());
				}
			}
		}
		VOMap<List<String>> conflictTypeToZUIDS = new VOMap<List<String>>();

		Iterator<ServiceOrgMember> childMemberIterator = childSorg.getMembersIterator();
		// A null iterator yields an empty result, so associateToParent adds nobody but still links
		// the child.
		if (childMemberIterator == null)
		{
			LOGGER.log(Level.INFO, "@@@ Child Member Iterator returned null!");
			return conflictTypeToZUIDS;
		}

		Set<String> parentDomains = getDomains(parentOwnerUser, true);

		Set<String> parentMemberZuids = getParentMembers(parentOrgType, parentZid, 0);

		while (childMemberIterator.hasNext())
		{
			ServiceOrgMember childMember = childMemberIterator.next();

			String childMemberZuid = childMember.getZuid();

			//skip user types 6, 8 and 9 and users who already exist in parent
			if ((childMember.getUserType() == 6) || (childMember.getUserType() == 8) || (childMember.getUserType() == 9)|| parentMemberZuids.contains(childMemberZuid))
			{
				continue;
			}

			User user = Util.USERAPI.getUserFromZUID(childMemberZuid);

			// Members whose user cannot be loaded are left out of every conflict list.
			if (user == null)
			{
				LOGGER.log(Level.INFO, "User not Found, ZUID {0}", childMemberZuid);
				continue;
			}

			boolean sameOrgUser = user.isOrgUser() && user.getZoid().equals(parentzoid);

			boolean canBeAddedInParent = !isParentAppAccountModel || sameOrgUser
					|| ((!user.isOrgUser()) && addOrInviteUser(user, parentDomains));

			String pendingConflictType = null;

			// The first email matching a pending invitation decides the type, and a pending match
			// takes precedence over the NEW_ types.
			if (parentPendingUsersEmail != null && user.getEmails() != null)
			{
				for (UserEmail uE : user.getEmails())
				{
					if (parentPendingUsersEmail.contains(uE.getEmailId()))
					{
						if (canBeAddedInParent)
						{
							pendingConflictType = BundleConflictType.CAN_BE_CONFIRMED.getType();
						}
						else
						{
							pendingConflictType = BundleConflictType.CAN_BE_CONFIRMED_EXTERNAL.getType();
						}
						break;
					}
				}
			}

			if (pendingConflictType != null)
			{
				AppModelUtil.addResponse(pendingConflictType, childMemberZuid, conflictTypeToZUIDS);
				continue;
			}

			String confirmedType = null;

			if (canBeAddedInParent)
			{
				confirmedType = childMember.isActive() ? BundleConflictType.NEW_CONFIRMED_ACTIVE.getType()
						: BundleConflictType.NEW_CONFIRMED_INACTIVE.getType();
			}
			else
			{
				confirmedType = childMember.isActive() ? BundleConflictType.NEW_EXTERNAL_ACTIVE.getType()
						: BundleConflictType.NEW_EXTERNAL_INACTIVE.getType();
			}

			AppModelUtil.addResponse(confirmedType, childMemberZuid, conflictTypeToZUIDS);
		}

		return conflictTypeToZUIDS;
	}

	/**
	 * Runs the same argument checks and classification as associateToParent without adding members
	 * or updating the parent or the child here.
	 */
	public VOMap<List<String>> checkAssociateToParentConflictUsers(int orgType, String zsoid, String parentOwner, int parentOrgType, String parentZid) throws IAMException
	{
		if ( orgType == -1 || parentOrgType == -1
				|| !IAMUtil.isValidZid(zsoid) || !IAMUtil.isValidZid(parentOwner) || !IAMUtil.isValidZid(parentZid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		Triple<ServiceOrg, User, String> validatedResult = validateParentAppAndOwnerUser(orgType, zsoid, parentOrgType, parentZid, parentOwner);
		return checkAssociateToParentConflictUsers(parentOrgType, parentZid, validatedResult);
	}
	
	public List<ServiceOrgMember> getMembers(int orgType, String zsoid, List<String> zuids) throws IAMException
	{
		return _getMembers(orgType, zsoid, zuids);
	}

	public List<ServiceOrgMember> _getMembers(int orgType, String zsoid, List<String> zuids) throws IAMException
	{
		// Invalid arguments return null rather than throwing; orgType must be at least 1.
		if ((orgType >= 1) && IAMUtil.isValidZid(zsoid) && IAMUtil.isValidCollection(zuids))
		{
			
			// At most 1000 ZUIDs are accepted in one call.
			if (zuids.size() > 1000)
			{
				throw new IAMException(IAMErrorCode.U122);
			}

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternal.ServiceOrgMemberURI uri = AppModelUtil.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, null)
					.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, zuids)).build();
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members
					= (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true")
					);

			// A null response is passed back as null, not as an empty list.
			if (members == null)
			{
				return null;
			}

			List<ServiceOrgMember> memberList = new ArrayList<ServiceOrgMember>(members.length);
			for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members)
			{
				memberList.add(ProtoToZliteUtil.toServiceOrgMember(member));
			}
	
			return memberList;
		}
		return null;
	}

}
