package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());

	protected boolean isNonOrgMembersAllowed(AccountsProto.Account.Group grp) throws IAMException
	{
		if(grp == null)
		{
			return false;
		}
		long createdBy = -1l;
		// A missing creator, or a creator of -1, allows non-org members by default. Otherwise the
		// creator's policy decides. A non-numeric value makes Long.parseLong throw
		// NumberFormatException.
		if(grp.hasCreatedBy() && (createdBy = Long.parseLong(grp.getCreatedBy())) != -1)
		{
			return GroupUtil.isCurrentUserAllowed(createdBy,OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
		}
		return true;
	}
	
	/**
	 * Returns false only for a null group. Otherwise it returns true or throws. Unlike the other
	 * overload, it does not check existing membership.
	 */
	private boolean canAddMember(Group grp, boolean isNonOrgMembersAllowed, String memberZuid, String memberZaid, String ownerZaid) throws IAMException
	{
		if (grp == null)
		{
			return false;
		}
		// Non-IAM groups in the personal space skip every org check.
		if (grp != null && AccountsConstants.PERSONAL_GROUP_SPACE.equals(grp.getZaid()) && grp.getType() != AccountsConstants.GroupType.IAM.getType())
		{
			return true;
		}
		if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(grp.getZaid()))
		{
			if (!grp.getZaid().equals(memberZaid)) // member must belong to the group's org
			{
				throw new IAMException(IAMException.IAMErrorCode.G106);
			}
		}
		else
		{
			if (!isNonOrgMembersAllowed) // non-org members are not allowed
			{
				// With no owner ZAID, every member is rejected here, because equals(null) is
				// false.
				if (memberZaid == null || !memberZaid.equals(ownerZaid)) // user outside of organization
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
			}
			else //Group policy allow 'Organization user and Non-Organization user can add'
			{
				// With no owner ZAID, the member is accepted without the policy check.
				if (Util.isValid(ownerZaid) && !ownerZaid.equals(memberZaid)) // no need to check policy if the users belong to the same org
				{
					// The policy is evaluated for the member's ZUID.
					if (!GroupUtil.isCurrentUserAllowed(IAMUtil.getLong(memberZuid), OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName()))
					{
						throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
				}
			}
		}
		return true;
	}
	
	// Also returns false when the user is already a member
	private boolean canAddMember(Group grp, String groupZaid, boolean isNonOrgMembersAllowed, String memberZuid, String memberZaid) throws IAMException
	{
		if (grp == null)
		{
			return false;
		}
		if (grp != null && AccountsConstants.PERSONAL_GROUP_SPACE.equals(groupZaid) && grp.getType() != AccountsConstants.GroupType.IAM.getType())
		{
			return true;
		}
		String ownerZaid = null;
		if (Util.isValid(grp.getGroupOwnerZUID())) // owner's ZUID may be missing
		{
			ownerZaid = RestProtoUtil.getZAIDFromZUID(grp.getGroupOwnerZUID());
		}
		if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(groupZaid))
		{
			if (!groupZaid.equals(memberZaid)) // member must belong to the group's org
			{
				throw new IAMException(IAMException.IAMErrorCode.G106);
			}
		}
		else
		{
			if (!isNonOrgMembersAllowed) // non-org members are not allowed
			{
				if (memberZaid == null || !memberZaid.equals(ownerZaid)) // user outside of organization
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
			}
			else //Group policy allow 'Organization user and Non-Organization user can add'
			{
				if (Util.isValid(ownerZaid) && !ownerZaid.equals(memberZaid)) // no need to check policy if the users belong to the same org
				{
					if (!GroupUtil.isCurrentUserAllowed(IAMUtil.getLong(memberZuid), OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName()))
					{
						throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
				}
			}
		}
		// The existing-membership lookup runs only after the org checks pass. So an existing
		// member from another org still throws instead of returning false.
		AccountsProto.Account.Group.GroupMember gm = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(groupZaid,grp.getZGID(), memberZuid));
		if(gm != null)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, int status) throws IAMException 
	{
		 // Only a status of 1 maps to true; every other value maps to false.
		 return this.addMemberInGroup(ZGID, ZUID, isOwner, isModerator, (status == 1));
   }

	/**
	 * The caller must belong to the ZAID derived from zaaid. Private groups also require an org
	 * admin or a moderator. Unknown or inactive users are skipped silently. Returns false when no
	 * user was usable.
	 */
	@Override
	public boolean addMembersInGroup(long zaaid, long ZGID, Long[] ZUIDs, int role) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!grp.isActive())
		{
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser==null || !currentUser.getZaid().equals(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		GroupMember gm = Util.GROUPAPI.getGroupMember(ZGID, currentUser.getZUID());
		if (grp.getExposureStatus() == AccountsConstants.GroupExposure.PRIVATE.getExposureCode())
		{
			if (!currentUser.isOrgAdmin() && (gm == null || !gm.isModerator()))
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		
		int membersLength = ZUIDs == null ? 0 : ZUIDs.length;
		
		if (membersLength > 0)
		{
			List<AccountsProto.Account.Group.GroupMember> gmsList = new ArrayList<>();
			for (long member_Zuid : ZUIDs)
			{
				String memberZuidStr = String.valueOf(member_Zuid);
				User u = Util.USERAPI.getUser(member_Zuid);
				if(u != null && u.isActive())
				{
					// The role value is passed through unchanged as the moderator flag.
					AccountsProto.Account.Group.GroupMember gmem = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(memberZuidStr).setIsModerator(role).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).build();
					gmsList.add(gmem);
				}
			}
			try
			{
				if(gmsList.size() > 0)
				{
					GroupUtil.addGroupMembers(zaid, String.valueOf(grp.getZGID()), gmsList.toArray(new AccountsProto.Account.Group.GroupMember[gmsList.size()]),null);
					return true;
				}
			}
			catch(IAMException e)
			{
				// Rethrown as-is so its error code survives. Other exceptions are wrapped as Z101.
				throw e;
			}
			catch (Exception ex)
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return false;
	}

	/**
	 * Only active IAM-type groups qualify. The caller must hold one of the IAM roles, or pass the
	 * org checks below.
	 */
	@Override
	public boolean addGroupMemberIrrespectiveOfOrg(String zgid, String zuid,AccountsConstants.GroupMemberRole role) throws IAMException
	{
		if(!IAMUtil.isValidZid(zgid) || !IAMUtil.isValidZid(zuid) || !IAMUtil.isValidZid(role))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		User currentUser = null;
		if(!IAMUtil.isValid(currentUser = IAMUtil.getCurrentUser()))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		
		if(!IAMUtil.isValid(grp))
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(grp.getType() != AccountsConstants.GroupType.IAM.getType())
		{
			throw new IAMException(IAMException.IAMErrorCode.G148);
		}
		if(!grp.isActive())
		{
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		
		// IAM admins may add members to any IAM group
		Boolean isIAMAdmin=false;
		String[] roles={"IAMAdmininistrator","IAMSupportAdmin"};
		isIAMAdmin = Util.isUserinIAMRole(currentUser,roles);
		
		if(!isIAMAdmin)
		{
			Org org = Util.ORGAPI.getOrg(grp.getZOID());
			
			boolean isUserAllowed = false;
			
			if(IAMUtil.isValid(org))
			{
				// Admins of the parent org of the group's org are allowed without the policy
				// check.
				if(currentUser.getZaid().equals(String.valueOf(org.getParentZAID())) && (currentUser.isOrgSuperAdmin() || currentUser.isOrgAdmin()))
				{
					isUserAllowed = true;
				}
				// Policy and its Supervisor IAM Group check
				if(!isUserAllowed && currentUser.getZaid().equals(String.valueOf(org.getZOID())) && GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.ADD_EXTERNAL_MEMBER_IN_IAMGROUP.getName()))
				{
					AccountMember accountMember = IAMUtil.getCurrentAccountMember();
					String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
					if(IAMUtil.isValid(accountMemberZAID) && grp.getZaid().equals(accountMemberZAID))
					{
						if(CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(),AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT))
						{
							isUserAllowed =true;
						}
					}
					if(!isUserAllowed)
					{
						if(currentUser.isOrgSuperAdmin() || currentUser.isOrgAdmin())
						{
							isUserAllowed = true;
						}
						else if(grp.isOrgGroup() && grp.isGroupAdmin(currentUser.getZUID()))
						{
							isUserAllowed = true;
						}
					}
				}
			}
			if(!isUserAllowed)
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		try
		{
			// The count is validated for one new member before the user is even looked up.
			GroupUtil.validateGroupMemberCount(1,
					grp);
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(!IAMUtil.isValid(user))
			{
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			if(!user.isActive() || !user.isConfirmed())
			{
				throw new IAMException(IAMException.IAMErrorCode.U418);
			}
			if(user.isGroup())
			{
				throw new IAMException(IAMException.IAMErrorCode.G129);
			}
			String zaid = grp.getZaid();

			Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid,zgid);
			// Marks the request to skip the org check, since the member may belong to another org.
			gmuri.addAttribute("skip.org.check", true);
			
			AccountsProto.Account.Group.GroupMember.Builder gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue());

			// A user from a different org always joins as an external member, whatever role was
			// requested.
			if(!user.getZaid().equals(zaid)){
				gm.setIsModerator(AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()); // users from other orgs join as external members
			}else{
				gm.setIsModerator(role.getValue());
			}
			gmuri.POST(gm.build());
			return true;
		}
		catch(Exception e)
		{
			// Any non-IAM exception, including one from the count validation, becomes Z101 without
			// its cause.
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}
	
	/**
	 * Permission does not depend on the member, so ACL01 aborts the whole batch. Other failures
	 * only mark that ZUID. The result is null, not an empty list, when every ZUID was added.
	 */
	@Override
	public List<String> addGroupMembersIrrespectiveOfOrg(String zgid, String[] zuids,AccountsConstants.GroupMemberRole role) throws IAMException
	{
		if(!IAMUtil.isValidZid(zgid) && !IAMUtil.isValidArray(zuids) && !IAMUtil.isValid(role))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		List<String> missedZUIDs = null;
		for(String zuid : zuids)
		{
			try
			{
				// An invalid ZUID is recorded as missed without calling the single-member add.
				if(!IAMUtil.isValidZid(zuid) || !this.addGroupMemberIrrespectiveOfOrg(zgid,zuid,role))
				{
					if(!IAMUtil.isValid(missedZUIDs))
					{
						missedZUIDs = new ArrayList<String>();
					}
					missedZUIDs.add(String.valueOf(zuid));
				}
			}
			catch(IAMException e)
			{
				if( e.getErrorCode().equals(IAMException.IAMErrorCode.ACL01.getErrorCode()))
				{
					throw e; // If user not allow to add any user, API should return entirely
				}
				if(!IAMUtil.isValid(missedZUIDs))
				{
					missedZUIDs = new ArrayList<String>();
				}
				missedZUIDs.add(zuid);
			}
		}
		return missedZUIDs;
	}
	
	/**
	 * Returns the ZUIDs that could not be added. The list is empty when none failed or nothing was
	 * requested.
	 */
	@Override
	public List<String> addGroupMembers(String[] moderators, String[] members, String ZGID) throws IAMException
	{
		int membersLength = members == null ? 0 : members.length;
		int moderatorLength = moderators == null ? 0 : moderators.length;
		List<String> invalidZuids = new ArrayList<String>();
		if (moderatorLength > 0 || membersLength > 0)
		{
			Group grp = Util.GROUPAPI.getGroup(Util.getLong(ZGID));
			if (grp == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			if(!grp.isActive())
			{
				throw new IAMException(IAMException.IAMErrorCode.G131);
			}
			String zaid = grp.getZaid();
			boolean isConfirmed = false;
			// Stays false only for IAM-type groups in the personal space.
			if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(zaid) || grp.getType() != AccountsConstants.GroupType.IAM.getType())
			{
				isConfirmed = true;
			}
			
			boolean isNonOrgMembersAllowed = this.isNonOrgMembersAllowed(grp);
			if(members != null || moderators != null)
			{
				// Members and moderators are paired by index over the longer array. For example, 3
				// members and 1 moderator give 3 iterations.
				int length = membersLength > moderatorLength ? membersLength : moderatorLength;
				long ownerZuid = grp.getGroupOwnerZUID();
				String ownerZaid = null;
				if(Util.isValid(ownerZuid)) // owner's ZUID may be missing
				{
					ownerZaid = RestProtoUtil.getZAIDFromZUID(ownerZuid);
				}
				int maxGroupUserCount = 0;
				try
				{
					// The count is validated once for the whole batch. The total includes null
					// entries and entries that later fail.
					GroupUtil.validateGroupMemberCount(membersLength+moderatorLength, grp);
				}
				catch(ResourceException ex)
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
				for(int it = 0; it < length; ++it)
				{
					String memberToAdd = null;
					String moderatorToAdd = null;
					boolean isEnd = false;
					if(it < membersLength && members[it] != null)
					{
						memberToAdd = members[it];
						isEnd = true;
					}
					if(it < moderatorLength && moderators[it] != null)
					{
						moderatorToAdd = moderators[it];
						isEnd = true;
					}
					// Stops at the first index where neither array has an entry, so later entries
					// are never processed. With members {a, null, c} and no moderators, c is not
					// added.
					if(!isEnd)
					{
						break;
					}
					if(memberToAdd != null)
					{
						try
						{
							this.addMemberToGivenGroup(grp, ownerZaid, ownerZuid, memberToAdd, isConfirmed, false, isNonOrgMembersAllowed);
						}
						catch(ResourceException ex)
						{
							invalidZuids.add(memberToAdd);
							// G127 failures are counted separately to detect a batch that failed
							// entirely on that code.
							if( IAMException.IAMErrorCode.G127 == ex.getErrorCodeObj() )
							{
								++maxGroupUserCount;
							}
						}
						catch(Exception ex)
						{
							invalidZuids.add(memberToAdd);
						}
					}
					if(moderatorToAdd != null)
					{
						try
						{
							this.addMemberToGivenGroup(grp, ownerZaid, ownerZuid, moderatorToAdd, isConfirmed, true, isNonOrgMembersAllowed);
						}
						catch(ResourceException ex)
						{
							invalidZuids.add(moderatorToAdd);
							if( IAMException.IAMErrorCode.G127 == ex.getErrorCodeObj() )
							{
								++maxGroupUserCount;
							}
						}
						catch(Exception ex)
						{
							invalidZuids.add(moderatorToAdd);
						}
					}
				}
				
				// G128 is thrown only when every requested entry failed with G127. With 2 members
				// and 1 moderator all failing that way, the count is 3 == 2+1. A null entry counts
				// in the total but is never tried, so it prevents the match.
				if( maxGroupUserCount == membersLength+moderatorLength )
				{
					throw new IAMException(IAMException.IAMErrorCode.G128);
				}
				return invalidZuids;
			}
		}
		return invalidZuids;
	}

	/**
	 * Returns false when the child is not a type-2 member of the parent, or when the child group
	 * is not found.
	 */
	@Override
	public boolean unlinkSubGroupFromGroup(long parent_ZGID, long child_ZGID) throws IAMException
	{
		try
		{
			String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
			String childzaid = RestProtoUtil.getZAIDFromZGID(child_ZGID);

			LOGGER.log(java.util.logging.Level.INFO, "Obtained zgids {0} and {1}", new Object[]{parent_ZGID,child_ZGID});

			// The type-2 criterion limits the lookup to sub-group memberships.
			boolean isSubGroup = Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE , 2)).build().GET() != null;
			AccountsProto.Account.Group ch_grp = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(childzaid,child_ZGID));
			if( (isSubGroup) && (ch_grp != null) )
			{
				return RestProtoUtil.DELETE(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID));
			}
			return false;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * Accepts 1 to 1000 child ids. The result is grouped under SUCCESS, DELETE_FAILURE,
	 * NOT_SUBGROUPS, INVAILD_ZGIDS, or an error code or message.
	 */
	@Override
	public Map<String,List<String>> unlinkSubGroupsFromGroup(long parent_ZGID, String[] child_ZGIDS) throws IAMException
	{
		try
		{
			if(child_ZGIDS == null || child_ZGIDS.length < 1)
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Child ZGID's cannot be null");
			}
			if(child_ZGIDS.length > 1000)
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}

			String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
			if(!IAMUtil.isValid(parentzaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O121);
			}

			Map<String,List<String>> result = new HashMap<String,List<String>>();
			Criteria memberCriteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,Criteria.Comparator.IN, child_ZGIDS);
			Accounts.GroupMemberURI childGrpsURI = Accounts.getGroupMemberURI(parentzaid, parent_ZGID).getQueryString().setCriteria(memberCriteria).build();

			while(childGrpsURI.hasNext())
			{
				AccountsProto.Account.Group.GroupMember[] childGrps = childGrpsURI.next();
				// An empty page reports every requested id as invalid and returns immediately.
				if(childGrps == null || childGrps.length < 1)
				{
					LOGGER.log(java.util.logging.Level.INFO, "No subGroups for ParentZGID : {0}", parent_ZGID);
					// Arrays.asList gives a fixed-size list. That is fine here only because the
					// method returns at once.
					result.put("INVAILD_ZGIDS",Arrays.asList(child_ZGIDS));
					return result;
				}

				List<String> validChildGrps = new ArrayList<String>();
				for(AccountsProto.Account.Group.GroupMember childGrp : childGrps )
				{
					validChildGrps.add(childGrp.getZuid());
					if(childGrp.getType() == 2) // type 2 marks a sub group
					{
						try
						{
							boolean isDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, childGrp.getZuid()));
							if(isDeleted)
							{
								if(!result.containsKey("SUCCESS"))
								{
									result.put("SUCCESS",new ArrayList<String>());
								}
								result.get("SUCCESS").add(childGrp.getZuid());
							}
							else
							{
								if(!result.containsKey("DELETE_FAILURE"))
								{
									result.put("DELETE_FAILURE",new ArrayList<String>());
								}
								result.get("DELETE_FAILURE").add(childGrp.getZuid());
							}
						}
						catch(Exception e)
						{
							LOGGER.log(java.util.logging.Level.INFO,"Exception while unlinking subGroup from parent Group {0}, ChildZGID {1} -- {2}",new Object[]{parent_ZGID,childGrp.getZuid(),e});
							// An IAM failure is keyed by its error code, any other failure by its
							// message.
							String errorKey = (e instanceof IAMException) ? ((IAMException)e).getErrorCode() : e.getMessage();

							if(!result.containsKey(errorKey))
							{
								result.put(errorKey,new ArrayList<String>());
							}
							result.get(errorKey).add(childGrp.getZuid());
						}
					}
					else
					{
						if(!result.containsKey("NOT_SUBGROUPS"))
						{
							result.put("NOT_SUBGROUPS",new ArrayList<String>());
						}
						result.get("NOT_SUBGROUPS").add(childGrp.getZuid());
					}
				}

				for(String child_ZGID : child_ZGIDS)
				{
					if(!validChildGrps.contains(child_ZGID))
					{
						if(!result.containsKey("INVAILD_ZGIDS"))
						{
							result.put("INVAILD_ZGIDS",new ArrayList<String>());
						}
						result.get("INVAILD_ZGIDS").add(child_ZGID);
					}
				}
			}

			return result;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
}
