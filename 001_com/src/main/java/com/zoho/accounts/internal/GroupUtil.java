/*
 * Creates personal and organization groups, adds members, invitations and sub-groups to them, and
 * enforces size limits, all through the Accounts resource URIs. Both public create methods go
 * through one builder method that posts a Group proto and returns the new group id. Member and
 * invitation writes call validateGroupMemberCount first, which only counts for IAM-type groups in
 * the personal group space. Sub-group links pass two limit checks that throw rather than return
 * true. Members of type 1 count as users, type 2 as linked sub-groups, and invitations with status
 * 0 count as pending.
 */
package com.zoho.accounts.internal;

import static com.zoho.accounts.Accounts.getGroupInvitationURI;
import static com.zoho.accounts.Accounts.getGroupMemberURI;
import static com.zoho.accounts.Accounts.getGroupURI;
import static com.zoho.accounts.AccountsConstants.PERSONAL_GROUP_SPACE;
import static com.zoho.iam2.rest.RestProtoUtil.COUNT;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OrgPolicy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.GroupInvitationURI;
import com.zoho.accounts.Accounts.GroupMemberURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.GroupExposure;
import com.zoho.accounts.AccountsConstants.GroupType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AccountsProto.Account.Group.GroupInvitation;
import com.zoho.accounts.AccountsProto.Account.Group.GroupMember;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

public class GroupUtil
{
	/**
	 * Personal groups take no exposure argument, so they end up PRIVATE through the shorter
	 * createGroup overload.
	 */
	public static String createPersonalGroup( String groupName ,String groupDesc , GroupType groupType , String ownerZuid ) throws Exception
	{
		return createGroup(AccountsConstants.PERSONAL_GROUP_SPACE, groupName, groupDesc, groupType, ownerZuid, true);
	}

	public static String createOrgGroup( String zaid, String groupName ,String groupDesc , GroupType groupType , String ownerZuid , GroupExposure groupExposure ) throws Exception
	{
		return createGroup(zaid, groupName, groupDesc, groupType, ownerZuid, false, groupExposure);
	}

	private static String createGroup( String zaid, String groupName ,String groupDesc , GroupType gt , String ownerZuid, boolean isPersonal ) throws Exception
	{
		return createGroup(zaid, groupName, groupDesc, gt, ownerZuid, isPersonal, GroupExposure.PRIVATE);
	}

	/**
	 * Returns the new group id, or null when groupName is null, the resolved space id is null, or
	 * the POST yields no instance id. gt and groupExposure are dereferenced before any check, so
	 * neither may be null, and a null description is stored as an empty string.
	 */
	private static String createGroup( String zaid, String groupName ,String groupDesc , GroupType gt , String ownerZuid, boolean isPersonal, GroupExposure groupExposure ) throws Exception
	{
		int groupType = gt.getType();
		if(groupName != null)
		{
			AccountsProto.Account.Group.Builder gBuilder =  AccountsProto.Account.Group.newBuilder()
															.setGroupName(groupName)
															.setGroupDescription( groupDesc == null ? "" : groupDesc)
															.setGroupType(groupType)
															.setExposure(groupExposure.getExposureCode());
			// The owner is recorded as creator. A department group takes the owner as its head
			// without a member entry, an external group gets neither head nor member, and any
			// other type gets the owner as its first member.
			if(ownerZuid != null)
			{
				gBuilder.setCreatedBy(ownerZuid);
				if(gt.getType() == GroupType.DEPARTMENT.getType())
				{
					gBuilder.setDepartmentHead(ownerZuid);
				}
				else if(gt.getType() != GroupType.EXTERNAL.getType()) //Don't add creator as member in external group
				{
					AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder()
                                                         .setZuid(ownerZuid).build();
					gBuilder.addGroupMember(gm);
				}
			}
			// For personal groups the caller's zaid is ignored and replaced by the personal group
			// space.
			zaid = isPersonal ? AccountsConstants.PERSONAL_GROUP_SPACE : zaid ;
			if(zaid != null)
			{
				String zgid = Accounts.getGroupURI(zaid).POST(gBuilder.build()).getResourceInstance();
				if(zgid!=null)
				{
					return zgid;
				}
			}
		}

		return null;
	}

	public static void addGroupInvitations(String zaid, String zgid, GroupInvitation[] groupInvs ) throws Exception
	{
		addGroupMembers(zaid,zgid,null,groupInvs);
	}

	/**
	 * Members are posted in one call after a single limit check for the whole array. Invitations
	 * are checked once as a batch and then posted one by one, keyed by email address. A
	 * ResourceException from any step stops the remaining posts and is absorbed here; only code
	 * G127 moves the counter, and only ever to 1.
	 */
	public static void addGroupMembers(String zaid, String zgid, GroupMember[] groupMembers ,GroupInvitation[] groupInvs) throws Exception
	{
		if(zaid==null || zgid==null)
		{
			return;
		}

		int maxGroupUserCount = 0;

		try
		{
			if(groupMembers!=null && groupMembers.length > 0)
			{
				validateGroupMemberCount(zaid,zgid,groupMembers.length);
				getGroupMemberURI(zaid, zgid).POST(groupMembers);
			}

			if(groupInvs!=null && groupInvs.length > 0)
			{
				validateGroupMemberCount(zaid,zgid,groupInvs.length);
				for(GroupInvitation grp : groupInvs)
				{
					Accounts.getGroupInvitationURI(zaid,zgid,grp.getInviteEmailId()).POSTONPUT(grp);
				}
			}
		}
		catch (ResourceException e)
		{
			if(IAMErrorCode.G127 == e.getErrorCodeObj())
			{
				maxGroupUserCount = maxGroupUserCount + 1;
			}
		}
		// G128 is thrown when the counter equals the combined input size. One item failing with
		// G127 gives 1 == 1 and throws, while three items give 1 != 3 and return normally. With no
		// members and no invitations both sides are 0, so it throws as well.
		if(maxGroupUserCount == (groupMembers != null ? groupMembers.length : 0) + (groupInvs != null ? groupInvs.length : 0) )
		{
			throw new IAMException(IAMErrorCode.G128);
		}
	}

	/**
	 * moderator and activeStatus go into the member record unchanged. Any null id makes the call a
	 * silent no-op, and the limit check for one extra member runs before the record is built.
	 */
	public static void addGroupMember( String groupZaid, String zgid, String zuid, int moderator, int activeStatus) throws Exception
	{
		if(groupZaid == null || zgid==null || zuid == null) return;
		validateGroupMemberCount(groupZaid,zgid,1);
		GroupMember gm = GroupMember.newBuilder()
						 .setZuid(zuid)
						 .setIsModerator(moderator)
						 .setIsActive(activeStatus)
						 .build();
		GroupMemberURI gmuri = Accounts.getGroupMemberURI(groupZaid, zgid);
		gmuri.POST(gm);
	}

	/**
	 * A sub-group is linked by posting a type-2 member to the parent, with the child's group id in
	 * the zuid field; if either group is missing, the call ends quietly.
	 */
	public static void addSubGroup( String zaid, long parent_zgid, long child_zgid) throws Exception
	{
		if(zaid == null) return;

		Group p_grp = Accounts.getGroupURI(zaid,Long.valueOf(parent_zgid)).GET();
		Group ch_grp = Accounts.getGroupURI(zaid,Long.valueOf(child_zgid)).GET();

		if(p_grp == null || ch_grp == null)
		{
			return;
		}
		// Department groups can only be nested with other department groups: a department parent
		// with a non-department child, or the reverse, fails with D103.
		if( (p_grp.getGroupType() == GroupType.DEPARTMENT.getType() || ch_grp.getGroupType() == GroupType.DEPARTMENT.getType()) && p_grp.getGroupType() != ch_grp.getGroupType())
		{
			throw new IAMException(IAMErrorCode.D103);
		}

		// Both limit methods throw when their limit is reached and otherwise return false, so the
		// link is posted only when neither throws.
		if(!isMaximumAllowedSubGroupsLimitExceeded(zaid,parent_zgid, p_grp) && !isMaximumAllowedParentGroupsLimitExceeded(zaid,child_zgid))
		{
			GroupMember gm = GroupMember.newBuilder().setZuid(String.valueOf(child_zgid)).setType(2).build();
		    GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, Long.valueOf(parent_zgid));
		    gmuri.POST(gm);
		}
	}

	/**
	 * zaid must parse as a long for the org policy lookup, and with no policy there is no limit.
	 * Departments use the sub-department limit instead of the sub-group one. Example: a limit of
	 * 10 with 10 type-2 members already present throws G121, because the count must stay below the
	 * limit before adding.
	 */
	public static boolean isMaximumAllowedSubGroupsLimitExceeded(String zaid, long zgid, Group group) throws ResourceException
	{
		OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(Long.valueOf(zaid));
		if(policy==null)
		{
			return false;
		}

		int maxLimit = policy.getMaxAllowedSubGroups();

		if(group.getGroupType() == GroupType.DEPARTMENT.getType())
		{
			maxLimit = policy.getMaxAllowedSubDepartments();
		}
		long subGrp_count = Accounts.getGroupMemberURI(zaid, Long.valueOf(zgid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(2))).build().COUNT();

		if(subGrp_count >= maxLimit)
		{
			throw new IAMException(IAMErrorCode.G121);
		}

		return false;
	}

	public static boolean isMaximumAllowedParentGroupsLimitExceeded(String zaid, long zgid) throws ResourceException
	{
		// The count comes from the child's parent-group URI. With the fallback of 15, a child that
		// already sits in 15 parents throws G122.
		long maxLimit = Long.parseLong(AccountsConfiguration.getConfiguration("parentGroups.threshold.limit", "15"));
		long parentGrp_count = COUNT(Accounts.getParentGroupURI(zaid, Long.valueOf(zgid)));
		if(parentGrp_count >= maxLimit)
		{
			throw new IAMException(IAMErrorCode.G122);
		}
		return false;
	}

	/**
	 * The invitation is stored with status 0, the status validateGroupMemberCount counts as
	 * pending. zuid is optional and only set when given.
	 */
	public static void addGroupInvitation( String groupZaid, String zgid, String zuid, String emailid) throws Exception
	{
		if(groupZaid == null || zgid==null || emailid == null) return;
		validateGroupMemberCount(groupZaid,zgid,1);
		GroupInvitation.Builder giB = GroupInvitation.newBuilder();
		if(zuid!=null)
		{
			giB.setInviteZuid(zuid);
		}
		giB.setInviteEmailId(emailid).setInviteStatus(0);
		GroupInvitationURI giuri = Accounts.getGroupInvitationURI(groupZaid, zgid);
		giuri.POST(giB.build());
	}
	
	public static boolean isEnabledGroupMemberLimitCheck() 
	    {
	    	// Only the exact lowercase text true enables the check, and the fallback passed is
	    	// true.
	    	return "true".equals(AccountsConfiguration.getConfiguration("enabled.groupmembers.thresholdcheck", "true"));    	
	    }

	/**
	 * Throws G101 when the group is missing. Counting happens only for IAM-type groups whose zaid
	 * equals the personal group space ignoring case; every other group passes without a count.
	 */
	public static void validateGroupMemberCount(String zaid, String zgid, int membersAdded) throws IAMException,ResourceException
	{
		if(!isEnabledGroupMemberLimitCheck()) 
		{
			return;
		}
		
		Group group =  getGroupURI(zaid, zgid).GET();
		if(group == null)
		{
			throw new IAMException(IAMErrorCode.G101);
		}
		if(GroupType.IAM.getType() != group.getGroupType() || !PERSONAL_GROUP_SPACE.equalsIgnoreCase(zaid))
			return;
		long memCount = 0;
        // Current size is one less than the type-1 member count, plus invitations still at status
        // 0. Example: 12 members and 4 pending give 11 + 4 = 15; with the default limit of 30,
        // adding 16 makes 31 and throws G116, while adding 15 passes.
        memCount = getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(RESOURCE.GROUPMEMBER.TYPE, 1)).build().COUNT() - 1;
        GroupInvitationURI invitedMemberURI = getGroupInvitationURI(zaid,zgid).getQueryString().setCriteria(new Criteria(RESOURCE.GROUPINVITATION.INVITE_STATUS, Integer.valueOf(0))).build();
        memCount += invitedMemberURI.COUNT();
		long maxAllowed = getMaxAllowedGroupsMembersCount();
		if(maxAllowed < (memCount+membersAdded))
		{
			throw new IAMException(IAMErrorCode.G116);
		}
	}
	
	public static long getMaxAllowedGroupsMembersCount()
	{
		return Long.parseLong(AccountsConfiguration.getConfiguration("groupmembers.threshold.limit", "30"));
	}

	/**
	 * Uses the same count as validateGroupMemberCount, but for any group type and space and
	 * regardless of the enable flag; a missing group throws G101.
	 */
	public static long getGroupMembersCount(String zaid, String zgid) throws ResourceException
	{
		Group group =  getGroupURI(zaid, zgid).GET();
		long count = 0;
		if(group == null)
		{
			throw new IAMException(IAMErrorCode.G101);
		}
	    count = getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(RESOURCE.GROUPMEMBER.TYPE, 1)).build().COUNT() - 1;
	    GroupInvitationURI invitedMemberURI = getGroupInvitationURI(zaid, zgid).getQueryString().setCriteria(new Criteria(RESOURCE.GROUPINVITATION.INVITE_STATUS, Integer.valueOf(0))).build();
		count += invitedMemberURI.COUNT();
		return count;
	}
 }
