package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AppRoleOperation;
import com.zoho.accounts.AccountsConstants.GroupMemberStatus;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Group.GroupInvitation;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());

	public void addMemberToGivenGroup(Group grp, String ownerZaid, long ownerZuid, String userToAdd,
									  boolean isConfirmed, boolean isModertaor, boolean isNonOrgMembersAllowed) throws ResourceException {
		if (!IAMUtil.isValid(grp)) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		long zgid = grp.getZGID();
		String zaid = grp.getZaid();
		Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, zgid);
		long memberZUID = Util.getLong(userToAdd);
		if (memberZUID == -1) {
			return;
		}
		String memberZaid = RestProtoUtil.getZAIDFromZUID(userToAdd);
		Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, zgid);
		if (canAddMember(grp, isNonOrgMembersAllowed, userToAdd, memberZaid, ownerZaid)) {
			if (isConfirmed) {
				AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(userToAdd).setIsModerator(isModertaor ? 1 : 0).setIsActive(GroupMemberStatus.ACTIVE.getValue()).build();
				gmuri.POST(gm);
			} else {
				UserEmail primaryEmail = Util.USERAPI.getPrimaryEmail(memberZUID);
				if (primaryEmail != null) {
					String emailid = primaryEmail.getEmailId();
					GroupInvitation gi = GroupInvitation.newBuilder().setInviteZuid(userToAdd).setInviteEmailId(emailid).setInviteStatus(0).build();
					giuri.POST(gi);
				}
			}
		}

	}

	@Override
	public void addMembersInGroup(String[] moderators, String[] members, long ZGID) throws IAMException {
		int membersLength = members == null ? 0 : members.length;
		int moderatorLength = moderators == null ? 0 : moderators.length;
		if (moderatorLength > 0 || membersLength > 0) {
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if (!grp.isActive()) {
				throw new IAMException(IAMErrorCode.G131);
			}
			boolean isConfirmed = false;
			if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(grp.getZaid()) || grp.getType() != AccountsConstants.GroupType.IAM.getType()) {
				isConfirmed = true;
			}
			boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(grp);
			HashMap<String, Boolean> map = new HashMap<String, Boolean>(membersLength + moderatorLength);
			if (members != null) {
				for (String member : members) {
					if (member != null) {
						map.put(member, false);
					}
				}
			}
			if (moderators != null) {
				for (String moderator : moderators) {
					if (moderator != null) {
						map.put(moderator, true);
					}
				}
			}
			List<AccountsProto.Account.Group.GroupMember> gmsList = new ArrayList<AccountsProto.Account.Group.GroupMember>();
			List<GroupInvitation> gisList = new ArrayList<GroupInvitation>();
			for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
				String memberZUIDStr = (String) it.next();
				long memberZUID = Util.getLong(memberZUIDStr);
				if (memberZUID == -1) {
					continue;
				}
				String memberZaid = RestProtoUtil.getZAIDFromZUID(memberZUIDStr);
				if (canAddMember(grp, grp.getZaid(), isNonOrgMembersAllowed, memberZUIDStr, memberZaid)) {
					if (isConfirmed) {
						AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(memberZUIDStr).setIsModerator(map.get(memberZUIDStr) == true ? 1 : 0).setIsActive(GroupMemberStatus.ACTIVE.getValue()).build();
						gmsList.add(gm);
					} else {
						UserEmail primaryEmail = Util.USERAPI.getPrimaryEmail(memberZUID);
						if (primaryEmail != null) {
							String emailid = primaryEmail.getEmailId();
							GroupInvitation gi = GroupInvitation.newBuilder().setInviteZuid(memberZUIDStr).setInviteEmailId(emailid).setInviteStatus(0).build();
							gisList.add(gi);
						}
					}
				}
			}
			try {

				if (gmsList.size() > 0 || gisList.size() > 0) {
					GroupUtil.addGroupMembers(grp.getZaid(), String.valueOf(grp.getZGID()), gmsList.toArray(new AccountsProto.Account.Group.GroupMember[gmsList.size()]), gisList.toArray(new GroupInvitation[gisList.size()]));
				}
			} catch (Exception ex) {
				if (ex instanceof IAMException) {
					throw (IAMException) ex;
				}
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public void addMembersInGroup(Long[] moderators, Long[] members, long ZGID) throws IAMException {
		String[] moderatorsAsString = null, membersAsString = null;
		if (moderators != null && moderators.length > 0) {
			moderatorsAsString = new String[moderators.length];
			int i = 0;
			for (Long moderator : moderators) {
				if (moderator != -1) {
					moderatorsAsString[i] = String.valueOf(moderator);
					i++;
				}
			}
		}
		if (members != null && members.length > 0) {
			membersAsString = new String[members.length];
			int i = 0;
			for (Long member : members) {
				if (member != -1) {
					membersAsString[i] = String.valueOf(member);
					i++;
				}
			}
		}
		addMembersInGroup(moderatorsAsString, membersAsString, ZGID);
	}

	@Override
	public boolean changeUserLevel(long ZUID, long ZGID, int level) throws IAMException {
		return updateGroupMemberRole(ZUID, ZGID, level);
	}

	@Override
	public boolean updateGroupMemberRole(long ZUID, long ZGID, int role) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if (role == AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()) {
				throw new IAMException(IAMErrorCode.G157);
			}
			GroupMember mem = Util.GROUPAPI.getGroupMember(ZGID, ZUID);
			if (!IAMUtil.isValid(mem)) {
				throw new IAMException(IAMErrorCode.G106);
			}
			if (mem.getMemberRole() == AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()){
				throw new IAMException(IAMErrorCode.G158);
			}
			AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(role).build();
			RestProtoUtil.PUT(Accounts.getGroupMemberURI(zaid, ZGID, ZUID), gm);
			return true;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	public boolean updateGroupMemberStatus(String ZUID,String ZGID, int status) throws IAMException {
		if(IAMUtil.isValidZid(ZGID) && IAMUtil.isValidZid(ZUID)){
			Group group=Util.GROUPAPI.getGroup(IAMUtil.getLong(ZGID));
			
			if(group==null){
				throw new IAMException(IAMErrorCode.G101);
			}
			
			if(status!=AccountsConstants.GroupMemberStatus.ACTIVE.getValue() && status!=AccountsConstants.GroupMemberStatus.INACTIVE.getValue()){
 				throw new IAMException(IAMErrorCode.G152);
			}
 
	
			String groupZAID=group.getZaid();
 
			User currentUser = IAMUtil.getCurrentUser();
			
			
			Boolean isIAMAdmin = false;
			String[] roles={"IAMAdmininistrator","IAMSupportAdmin"};
			isIAMAdmin=Util.isUserinIAMRole(currentUser, roles);
			Org org = Util.ORGAPI.getOrg(group.getZOID());
			
			if(!isIAMAdmin){
				boolean isUserAppRoleOperationAllowed=false;		
	 			AccountMember accountMember = IAMUtil.getCurrentAccountMember();
				String accountMemberZAID=RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
				
				if(IAMUtil.isValid(accountMemberZAID)){
					if(accountMemberZAID.equals(groupZAID) && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AppRoleOperation.GROUP_MANAGEMENT)){
						isUserAppRoleOperationAllowed=true;
					}
					if(!isUserAppRoleOperationAllowed && group.isOrgGroup()){
						if(org==null){
							throw new IAMException(IAMErrorCode.ACL01);									
						}
						if(!accountMemberZAID.equals(String.valueOf(org.getParentZAID()))){
							throw new IAMException(IAMErrorCode.ACL01);
						}
						if(currentUser==null){
			 				throw new IAMException(IAMErrorCode.ACL01);
						}
						if(!currentUser.isPartnerAdmin()){
							throw new IAMException(IAMErrorCode.ACL01);
						}
						isUserAppRoleOperationAllowed=true;
					}
				}
				
				if(!isUserAppRoleOperationAllowed){
								
								
					if(!group.isOrgGroup()){
						Boolean isGroupOnwer=group.isGroupAdmin(IAMUtil.getCurrentUser().getZUID());
						if(!isGroupOnwer){
							throw new IAMException(IAMErrorCode.ACL01);
						}
	
					}
					else{
							
							if(group.getZOID()==currentUser.getZOID()){
								if(currentUser!=null && !currentUser.isOrgAdmin() && !group.isGroupAdmin(currentUser.getZUID())){//ADMIN DONT HAVE ZGID SO ALLOWING
									throw new IAMException(IAMErrorCode.G142);
								}
							}
							else if(group.getZOID()!=currentUser.getZOID()){
									if(currentUser.getZOID() != org.getParentZAID() || !currentUser.isPartnerAdmin()){
										LOGGER.log(Level.WARNING,"PartnerAdmin check failed in deleteGroup");
										if(!CSPersistenceAPIImpl.isCurrentDistributorValid(org)){
											throw new IAMException(IAMErrorCode.ACL01);
										}
										LOGGER.log(Level.INFO,"Return true for distributor validation");	
									}
								}
							
									else if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))){
										throw new IAMException(IAMErrorCode.ACL01);
									}
					}
				}
			 
			}
			
			
			
			
			AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setIsActive(status).build();
			RestProtoUtil.PUT(Accounts.getGroupMemberURI(groupZAID, ZGID, ZUID), gm);
			return true;			
		}
		else{
			throw new IAMException(IAMErrorCode.Z103);	
		}
	}


	public boolean updatePersonalGroupOwner(String ZGID, String ZUID) throws IAMException {
		if(!IAMUtil.isValidZid(ZGID) || !IAMUtil.isValidZid(ZUID)){
			throw new IAMException(IAMErrorCode.G103);
		}
		Group group=Util.GROUPAPI.getGroup(IAMUtil.getLong(ZGID));
		if(!Util.isValid(group)){
			throw new IAMException(IAMErrorCode.G101);
		}
	
		if(group.isOrgGroup()){
			throw new IAMException(IAMErrorCode.G118);
		}
		
		if(!group.isActive()){
			throw new IAMException(IAMErrorCode.G131);
		}
		
		User currentUser = IAMUtil.getCurrentUser();
		if(!IAMUtil.isValid(currentUser)){
			throw new IAMException(IAMErrorCode.ACL01);
		}
		
		Boolean isIAMAdmin = false;
		String[] roles={"IAMAdmininistrator","IAMSupportAdmin"};
		isIAMAdmin=Util.isUserinIAMRole(currentUser, roles);
		if(!isIAMAdmin){
			if(!currentUser.getZuid().equals(getGroupOwner(Util.getLong(ZGID)).toString())){
				throw new IAMException(IAMErrorCode.ACL01);
			}
			if(!currentUser.isActive() || !currentUser.isConfirmed()){
				throw new IAMException(IAMErrorCode.ACL01);
			}
		}
		
		
		User user = Util.USERAPI.getUserFromZUID(ZUID);
		if (!IAMUtil.isValid(user)) {
			throw new IAMException(IAMErrorCode.U101);
		}
		if(!user.isActive() || !user.isConfirmed()  ){
			throw new IAMException(IAMErrorCode.G153);
		}
		

		GroupMember grpMem = getGroupMember(Util.getLong(ZGID),Util.getLong(ZUID));
		if(!IAMUtil.isValid(grpMem)){
			throw new IAMException(IAMErrorCode.G154);
		}
		
	
		AccountsProto.Account.Group grp = AccountsProto.Account.Group.newBuilder().setCreatedBy(ZUID).build();
		RestProtoUtil.PUT(Accounts.getGroupURI(group.getZaid(), ZGID), grp);
		return true;
	}

	
	protected boolean isNonOrgMembersAllowed(Group g) throws IAMException {
		if (g.getZOID() != -1) {
			return false;//Cannot add non org users in org groups
		}
		GroupMember owner = g.getOwner();
		if (owner == null) {
			return true;
		}
		return GroupUtil.isCurrentUserAllowed(owner.getZUID(), Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
	}
	
	@Override
	public boolean confirmGroupMembership(long ZGID, User user, String emailId) throws IAMException {
		try {
			Group g = Util.GROUPAPI.getGroup(ZGID);
			boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(g);
			GroupMember owner = g.getOwner();
			long ownerZOID = -1;
			if (owner != null) {
				ownerZOID = Util.USERAPI.getZOID(owner.getZUID());
			}
			long memberZOID = user.getZOID();
			if (!isNonOrgMembersAllowed) {
				if (memberZOID != ownerZOID) {
					deleteMemberFromGroup(user.getZUID(), ZGID);
					throw new IAMException(IAMErrorCode.Z101, "Policy doesn't support to add non org users");
				}   
			} else {
				if (memberZOID != -1 && g.getOwner() != null && ownerZOID != memberZOID) {
					if (!GroupUtil.isCurrentUserAllowed(user.getZUID(), Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName())) {
						deleteMemberFromGroup(user.getZUID(), ZGID);
						throw new IAMException(IAMErrorCode.Z101, user.getZUID() + "'s policy doesn't allow to add in the group");
					}
				}
			}

			GroupInvitation gi = null;
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (!IAMUtil.isValid(emailId) || (gi = Accounts.getGroupInvitationURI(zaid, ZGID, emailId).GET()) == null) {
				return false;
			}
			if (IAMUtil.getLong(gi.getInviteZuid()) != -1 && IAMUtil.getLong(gi.getInviteZuid()) != user.getZUID()) {
				throw new IAMException(IAMErrorCode.G132);
			}
			gi = GroupInvitation.newBuilder().mergeFrom(gi).setInviteStatus(1).build();
			RestProtoUtil.PUT(Accounts.getGroupInvitationURI(zaid, ZGID, gi.getInviteEmailId()), gi);
			AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(user.getZuid()).setIsModerator(0).setIsActive(GroupMemberStatus.ACTIVE.getValue()).build();
			RestProtoUtil.POSTonPUT(Accounts.getGroupMemberURI(zaid, ZGID, user.getZuid()), gm);
			return true;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}
	
	private boolean unlinkFromParentGroups(String zaid, long ZGID) throws Exception {
		if (!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (ZGID == -1) {
			return false;
		}
		return Accounts.getGroupMemberURI(zaid, "_@DOUBLE_SLASH@", ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(2))).build().DELETE();
	}
	
	@Override
	public boolean deleteGroup(long ZGID) throws IAMException {
		return deleteGroup(String.valueOf(ZGID));
	}
}
