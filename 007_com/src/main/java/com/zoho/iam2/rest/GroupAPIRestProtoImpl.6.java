package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class GroupAPIRestProtoImpl extends Cacheable  implements GroupInternalAPI
{

	@Override
	public boolean updateGroupInvitationStatus(long ZGID, String emailId, int invitationStatus) throws IAMException
	{
		try {
			if (!IAMUtil.isValidEmailId(emailId)) 
			{
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			if(!grp.isActive())
			{
				throw new IAMException(IAMException.IAMErrorCode.G131);
			}
			
			if( (IAMUtil.getCurrentUser() == null) || ( (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())) && (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null)) ))
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			AccountsProto.Account.Group.GroupInvitation gi = AccountsProto.Account.Group.GroupInvitation.newBuilder()
				.setInviteStatus(invitationStatus).build();
			// The status is written before it is read back, so the GET below sees the stored
			// invitation, including the invitee's ZUID.
			RestProtoUtil.PUT(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId),gi);
			
			if(1 == invitationStatus){
				gi = (AccountsProto.Account.Group.GroupInvitation) RestProtoUtil.GET(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId));
				// With status 1, the invitee becomes a group member only if the stored invitation
				// carries a ZUID other than -1. Otherwise only the status changes.
				if( gi != null && Util.isValid(gi.getInviteZuid()) && Long.parseLong(gi.getInviteZuid()) != -1){
					GroupUtil.addGroupMember( grp.getZaid(),String.valueOf(ZGID),gi.getInviteZuid(),1, 1);
				}
			}		
			return true;
		} catch (Exception ex) {
			// IAMExceptions raised above pass through unchanged. Every other failure, including
			// those from the REST calls, becomes Z101.
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	public boolean deleteInvitation(long ZGID, String emailId) throws IAMException {

		if (!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		} 
		
		// Allowed for a group admin or for a caller whose role passes the API check. No current
		// user means ACL01.
		if( (IAMUtil.getCurrentUser() != null) && ( (grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())) || (CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(),grp.getZOID(), false, null)) ))
		{
			Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId);
			return RestProtoUtil.DELETE(giuri);
		}
		throw new IAMException(IAMException.IAMErrorCode.ACL01);
	}
	
	@Override
	public int getGroupInvitationStatus(long ZGID, String emailId) throws IAMException
	{
		if(!IAMUtil.isValidEmailId(emailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if(zaid != null)
		{
			Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, ZGID, emailId);
			AccountsProto.Account.Group.GroupInvitation gi = (AccountsProto.Account.Group.GroupInvitation) RestProtoUtil.GET(giuri);
			if(gi != null)
			{
				return gi.getInviteStatus();
			}
		}
		// -1 means either the group's account could not be resolved or no invitation exists for
		// this address.
		return -1;
	}
	
	@Override
	public List<Group> getUserGroupsForShareListing(long ZUID) throws IAMException
	{
		List<Group> groupsList = Util.USERAPI.getUserGroups(ZUID);
		// No groups gives null, not an empty list. The filtered list below may still be empty.
		if(groupsList == null || groupsList.isEmpty())
		{
			return null;
		}
		boolean acceptIncomingSharing = GroupUtil.isCurrentUserAllowed(ZUID, OrgPolicy.Policy.ACCEPT_SHARING_FROM_NONORGUSERS.getName());
		// If the user may accept sharing from outside the org, every group is listed. Otherwise
		// only org groups whose members all belong to the user's org are listed.
		if(acceptIncomingSharing)
		{
			return groupsList;
		}
		long ZOID = Util.USERAPI.getZOID(ZUID);
		ArrayList<Group> allowedGroups = new ArrayList<>(groupsList.size());
		for(Group g : groupsList)
		{
			if(g.isOrgGroup() && g.isAllMembersFromOrg(ZOID))
			{
				allowedGroups.add(g);
			}
		}
		return allowedGroups;	
	}

	@Override
	public List<Group> getUserGroupsForSharing(long ZUID) throws IAMException
	{
		long ZOID = IAMProxy._getIAMInstance().getUserAPI().getZOID(ZUID);
		ArrayList<Group> groups = new ArrayList<>();
		// A ZOID of -1 skips org groups, leaving only personal groups.
		if(ZOID != -1)
		{
			List<Group> orgGroups = Util.GROUPAPI.getAllOrgGroups(ZOID);
			if(orgGroups != null)
			{
				groups.addAll(orgGroups);
			}
		}
		List<Group> personalGroups = Util.USERAPI.getPersonalGroups(ZUID);
		if(personalGroups != null)
		{
			boolean isShareExternallyAllowed = IAMProxy._getIAMInstance().getAuthAPI().isUserAllowed(ZUID,OrgPolicy.Policy.SHARE_DOCUMENT_EXTERNALLY.getName());
			// Without the external-sharing permission, a personal group is offered only when all
			// its members are in the user's org.
			if(isShareExternallyAllowed)
			{
				groups.addAll(personalGroups);
			}
			else
			{
				for(Group g : personalGroups)
				{
					if(g.isAllMembersFromOrg(ZOID))
					{
						groups.add(g);
					}
				}
			}
		}
		// An empty result is returned as null.
		return groups.isEmpty() ? null : groups;
	}

	@Override
	public List<Group> getGroups(Long[] ZGIDs) throws IAMException
	{
		List<Group> groups = Util.GROUPAPI._getGroups(ZGIDs);
		return groups.isEmpty() ? null : groups;
	}
	
	public boolean addGroupEmail(long ZGID, String groupEmail) throws IAMException {
		return addGroupEmail(ZGID, groupEmail,null);
	}

	public boolean addGroupEmail(long ZGID, String groupEmail, String groupPassword) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(groupEmail))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		// This check runs before the group and access checks, so a taken address reports U106 even
		// for an unknown group.
		if(Util.USERAPI.isEmailExist(groupEmail))
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!grp.isActive())
		{
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		Org org = Util.ORGAPI.getOrg(grp.getZOID());
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		boolean isUserAppRoleOperationAllowed = false;
		AccountMember accountMember = IAMUtil.getCurrentAccountMember();

		// A caller from another account passes only in two cases. For an org group, its account
		// must be the org's parent account and the current user a partner admin. For any other
		// group, the current user must be a group admin. Passing sets the flag, which skips the
		// role check below.
		if(IAMUtil.isValid(accountMember)) {
			String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
			if(IAMUtil.isValid(accountMemberZAID)) {
				if( !accountMemberZAID.equals(grp.getZaid()) ) {
					if(grp.isOrgGroup()) {
						if(org == null || !accountMemberZAID.equals(String.valueOf(org.getParentZAID()))) {
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						if(IAMUtil.getCurrentUser() == null || !IAMUtil.getCurrentUser().isPartnerAdmin()) {
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						isUserAppRoleOperationAllowed = true;
					}
					else {
						if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())) {
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						isUserAppRoleOperationAllowed = true;
					}
				}
				// A member of the group's own account may instead hold the GROUP_MANAGEMENT app
				// role.
				if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(),AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
					isUserAppRoleOperationAllowed = true;
				}
			}
		}
		
		// Anyone not cleared above needs the role check. The other way in is an org group in the
		// caller's own account whose policy lets all org members add group mail, with the caller a
		// group admin.
		if(!isUserAppRoleOperationAllowed)
		{
			boolean isAllowed = CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null);
			if(!isAllowed)
			{
				if(grp.isOrgGroup() && (currentUser.getZaid().equals(grp.getZaid())))
				{
					OrgPolicy policy = Util.ORGAPI.getOrgPolicy(grp.getZOID());
					if(policy != null && policy.getAllowGroupMailAdditionForAllOrgMembers())
					{
						if(grp.isGroupAdmin(currentUser.getZUID()))
						{
							isAllowed = true;
						}
					}
				}
				if(!isAllowed)
				{
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
			}
		}
		
		AccountsProto.Account.User.UserEmail uE = AccountsProto.Account.User.UserEmail.newBuilder()
					.setEmailId(groupEmail).build();
		// The group's addresses live on a user record whose ZUID equals the ZGID. If there is none
		// yet, it is created with this address as its first email.
		User user = Util.USERAPI.getUser(ZGID);
		if (user == null)
		{
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder()
					.setZuid(String.valueOf(ZGID))
					.setDisplayName(grp.getGroupName())
					.setFirstName(grp.getGroupName())
					.setUserStatus(3)
					.setUserType(AccountsConstants.UserType.GROUP.getValue())
					.addUserEmail(uE);
			// A null password, as passed by the two-argument overload, creates the record without
			// one; for an existing record it skips verification.
			if(groupPassword!=null)
			{
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder()
						.setPassword(groupPassword).build();
				uB.setPassword(p);
			}
			RestProtoUtil.POST(Accounts.getUserURI(grp.getZaid()),uB.build());
			return true;
		}
		else{
			if (!user.isGroup())
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			
			// An existing group record with status 4 takes no new email.
			if(user.getUserStatus() == 4)
			{
				throw new IAMException(IAMException.IAMErrorCode.G137);
			}

			if (groupPassword!=null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), groupPassword))
			{
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
				
			RestProtoUtil.POST(Accounts.getUserEmailURI(grp.getZaid(),user.getZUID()),uE);
			return true;
		}
	}

	public boolean updateGroupEmail(long ZGID, String newEmail, String oldEmail) throws IAMException  
	{
		if (!IAMUtil.isValidEmailId(newEmail) || !IAMUtil.isValidEmailId(oldEmail)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		if(Util.USERAPI.isEmailExist(newEmail))
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}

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
		if(currentUser == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		// The same rule as the fallback in addGroupEmail, but with no account-member path.
		boolean isAllowed = CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null);
		if(!isAllowed)
		{
			if(grp.isOrgGroup() && (currentUser.getZaid().equals(grp.getZaid())))
			{
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(grp.getZOID());
				if(policy != null && policy.getAllowGroupMailAdditionForAllOrgMembers())
				{
					if(grp.isGroupAdmin(currentUser.getZUID()))
					{
						isAllowed = true;
					}
				}
			}
			if(!isAllowed)
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}

		Accounts.UserEmailURI ueuri = Accounts.getUserEmailURI(grp.getZaid(), ZGID, oldEmail);
		AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(ueuri);

		// The old address must already be on the group's record, or nothing changes and false is
		// returned. The new address is written at the old address's URI.
		if(ue != null)
		{
			RestProtoUtil.PUT(ueuri, AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newEmail).build());
			return true;
		}
		return false;
	}

	public boolean deleteGroupEmail(long ZGID, String email) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(email)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		// The delete runs only when the address is one of the group's emails, matched ignoring
		// case.
		return isGroupEmail(ZGID, email) && Util.deleteEmail(email, ZGID, false);
	}
		
	private boolean isGroupEmail(long ZGID, String emailAddress) throws IAMException
	{
		List<UserEmail> groupEmails = Util.GROUPAPI.getGroupEmails(ZGID);

		if(groupEmails == null || groupEmails.isEmpty())
		{
			return false;
		}
		Iterator<UserEmail> emailItem = groupEmails.iterator();
		while(emailItem.hasNext())
		{
			UserEmail groupEmail = emailItem.next();
			if(groupEmail != null && emailAddress.equalsIgnoreCase(groupEmail.getEmailId()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public List<UserEmail> getGroupEmails(long ZGID) throws IAMException
	{
		return Util.USERAPI.getUserEmail(ZGID);
	}

	@Override
	public boolean isGroupExist(long ZGID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if(zaid == null) {
				return false;
			}
			Accounts.GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
			if(RestProtoUtil.GET(guri) == null)
			{
				return false;
			}
			return true;
		}
		catch(IAMException ex) {
			// API109 from the lookup means the group does not exist. Other IAMExceptions
			// propagate, and anything else becomes Z101.
			if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			}
			throw ex;
		}
		catch(Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	@Override
	public boolean hasSubGroups(long ZGID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if(zaid == null) {
				return false;
			}
			// Member rows of TYPE 2 are subgroups, so any count above zero means at least one
			// subgroup. Every failure here, IAMException included, is reported as Z101.
			Accounts.GroupMemberURI guri = Accounts.getGroupMemberURI(zaid, ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2)).build();
			return RestProtoUtil.COUNT( guri ) > 0L ;
		}
		catch(Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	@Override
	public boolean isSubGroup(long ZGID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if(zaid ==null) {
				return false;
			}
			return RestProtoUtil.COUNT( Accounts.getParentGroupURI(zaid, ZGID) ) > 0L ;
		}
		catch(IAMException ex) {
			// Unlike hasSubGroups, an IAMException keeps its own code.
			throw ex;
		}
		catch(Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * Looks up zuid as a member of zgid, then of its direct subgroups, then deeper in the
	 * hierarchy, and returns the first match or null. visitedGroups collects the groups already
	 * searched so a cycle of subgroups cannot recurse forever. Callers pass a fresh empty set.
	 */
	private AccountsProto.Account.Group.GroupMember fetchMemberFromSubGroups(String zaid,long zgid, long zuid,Set<Long> visitedGroups) throws IAMException {
		visitedGroups.add(zgid);
		//check direct membership
		AccountsProto.Account.Group.GroupMember member = null;
		// TYPE 1 limits the lookup to that kind of membership row, so subgroup rows (TYPE 2, as
		// counted in hasSubGroups) are never returned as members.
		member = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(zaid, zgid, zuid).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1))
				.build());
		
		//check membership in subgroups 
		if(member == null && Util.GROUPAPI.hasSubGroups(zgid))
		{
			List<Group> groups = Util.GROUPAPI.getSubGroups(zgid);
			for(Group group : groups)
			{
				// Inside subgroups, rows holding the external-member role are skipped, so an
				// external member of a subgroup does not count as a member of zgid.
				member = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(zaid, group.getZGID(), zuid).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)
								.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS, AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue())))
						.build());
				if ( member != null ){
					break;
				}
			}
			//check membership in group hierarchy 
			if( member == null ){
				for(Group group : groups){
					// The search descends only into groups that have subgroups and have not been
					// searched yet. The first match is returned at once.
					if (Util.GROUPAPI.hasSubGroups(group.getZGID()) && !visitedGroups.contains(group.getZGID())){
						member = fetchMemberFromSubGroups(zaid,group.getZGID(), zuid, visitedGroups);
						if( member != null){
							return member;
						}
					}
				}
			}
		}
		// A match found in a group other than zgid keeps its membership but loses its role. A
		// moderator value of 1 or 2 becomes 0; for example, a 2 held in subgroup B comes back as 0
		// when parent A is queried.
		if ( member != null && !member.getParent().getZgid().equals(String.valueOf(zgid)) && (member.getIsModerator() == 1 || member.getIsModerator() == 2))
		{
			member = member.toBuilder().setIsModerator(0).build();
		}
		return member;
	}

	@Override
	public GroupMember getGroupMember(long zgid, long zuid) throws IAMException
	{
		if(!IAMUtil.isValidZid(zgid)){
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!IAMUtil.isValidZid(zuid)){
			throw new IAMException(IAMException.IAMErrorCode.U161);
		}
		User user = Util.USERAPI.getUserFromZUID(String.valueOf(zuid));
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if (user.getUserRealStatus() == 2)
		{
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		boolean isAllowed = false;
		if(req!=null){
			isAllowed=Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));
		}
		// Status 5 passes only if the current request has the attribute userInfoAdmin set to
		// "true" in any case. Without a request it is always rejected.
		if (!isAllowed && (user.getUserRealStatus() == 5 ))
		{
			throw new IAMException(IAMException.IAMErrorCode.U145);
		}
		
		Group group = Util.GROUPAPI.getGroup(zgid);

		if (group == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		else
		{
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if(zaid != null) {
				// The ZAID resolved from the ZGID only gates this branch, and the search uses the
				// group's own ZAID. If the ZGID resolves to no account, the method returns null.
				AccountsProto.Account.Group.GroupMember member =  fetchMemberFromSubGroups(group.getZaid(),zgid,zuid, new HashSet<>());
				String createdBy = null;
				// With lazy group loading, the creator comes from the stored group record, which
				// must exist (else G104). Otherwise it is the group's owner ZUID.
				if(Util.isEnabledLazyGroupLoading()){
					AccountsProto.Account.Group  iam3Group = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(zaid,group.getZGID()));
					if(iam3Group == null) {
						throw new IAMException(IAMException.IAMErrorCode.G104);
					}
					createdBy = iam3Group.getCreatedBy();
				}
				else{
					createdBy = String.valueOf(group.getGroupOwnerZUID());
				}
				return ProtoToZliteUtil.toGroupMember(createdBy, member);
			}
		}
		return null;
	}
	
	public GroupMember getDirectGroupMember(String zgid, String zuid) throws IAMException
	{
		if (!IAMUtil.isValid(zgid) )
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!IAMUtil.isValid(zuid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U161);
		}
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// Unlike getGroupMember, statuses 2 and 5 both give U145, with no admin override.
		if ((user.getUserRealStatus() == 2) || (user.getUserRealStatus() == 5 ))
		{
			throw new IAMException(IAMException.IAMErrorCode.U145);
		}

		Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		if (group == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		
		String zaid = group.getZaid();
		if(zaid != null) {
			// The user must belong to the group's account, compared ignoring case. A user from
			// another account gets G104.
			if(!user.getZaid().equalsIgnoreCase(zaid)) {
				throw new IAMException(IAMException.IAMErrorCode.G104);
			}
			// Direct membership only, with no subgroup search and with external members excluded.
			AccountsProto.Account.Group.GroupMember member = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET( Accounts.getGroupMemberURI(zaid, zgid, zuid).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS, AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()))
					.build());
			return ProtoToZliteUtil.toGroupMember(String.valueOf(group.getGroupOwnerZUID()), member);
		}
		return null;
	}
	
}
