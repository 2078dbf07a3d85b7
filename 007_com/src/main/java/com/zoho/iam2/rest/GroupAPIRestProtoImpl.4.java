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
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI {
    private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());
	
	public boolean deleteGroup(String zgid) throws IAMException {
		try {
			if(!IAMUtil.isValidZid(zgid))
				return false;
			long ZGID = Long.parseLong(zgid);
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if(grp==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			
			
			Org org = Util.ORGAPI.getOrg(grp.getZOID());
			
			User currentUser = IAMUtil.getCurrentUser();
			if(currentUser==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			Boolean isIAMAdmin = false;
			String[] roles = {"IAMAdmininistrator", "IAMSupportAdmin"};
			isIAMAdmin = Util.isUserinIAMRole(currentUser, roles);
			if(isIAMAdmin==false)
			{
				boolean isUserAppRoleOperationAllowed = false;
				AccountMember accountMember = IAMUtil.getCurrentAccountMember();
				if(IAMUtil.isValid(accountMember)) {
					String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
					if(IAMUtil.isValid(accountMemberZAID)) {
						if(!accountMemberZAID.equals(grp.getZaid())) {
							if(grp.isOrgGroup())
							{
								if(org==null||!accountMemberZAID.equals(org.getParentZAID()+""))
								{
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
								else
								{
									if(IAMUtil.getCurrentUser()==null||!IAMUtil.getCurrentUser().isPartnerAdmin())
									{
										throw new IAMException(IAMException.IAMErrorCode.ACL01);
									}
									else
									{
										isUserAppRoleOperationAllowed = true;
									}
								}
							}
							else
							{
								if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()))
								{
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
								else {
									isUserAppRoleOperationAllowed = true;
								}
							}
						}
						if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
							isUserAppRoleOperationAllowed = true;
						}
					}
				}
				if(!isUserAppRoleOperationAllowed) {
					if(!grp.isOrgGroup())
					{
						Boolean isGroupOnwer = grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID());
						if(!isGroupOnwer){
							throw new IAMException(IAMException.IAMErrorCode.ACL01);  
						}
					}
					else if(grp.getZOID() == currentUser.getZOID())
					{
						if(currentUser!=null)
						{
							if(currentUser.isOrgUser())
							{
								if(!GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.DELETE_ORG_GROUP.getName()))
								{
									throw new IAMException(IAMException.IAMErrorCode.G142);
								}
							}
							
							if(currentUser.isOrgUser()&&!currentUser.isOrgAdmin())
							{
								if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()))
								{
									throw new IAMException(IAMException.IAMErrorCode.G142);
								}
							}
						}
					}
					else
					{
						if(grp.getZOID()!=currentUser.getZOID())
						{
							if(org!=null) {
								if(currentUser.getZOID()!=org.getParentZAID()||!currentUser.isPartnerAdmin()) {
									LOGGER.log(Level.WARNING,"PartnerAdmin check failed in deleteGroup");
									if(!CSPersistenceAPIImpl.isCurrentDistributorValid(org))
									{
										throw new IAMException(IAMException.IAMErrorCode.ACL01);
									}
									LOGGER.log(Level.INFO,"Return true for distributor validation");
								}
							}
						}
						else
						{
							if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
								throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
					}
				}
			}
			
			if(hasSubGroups(ZGID)) {
				List<Group> subGroups = Util.GROUPAPI.getSubGroups(ZGID);
				for(Group subGroup:subGroups) {
					unlinkSubGroupFromGroup(ZGID, subGroup.getZGID());
				}
			}
			if(isSubGroup(ZGID)) {
				unlinkFromParentGroups(grp.getZaid(), ZGID);
			}
			
			if(!RestProtoUtil.DELETE(Accounts.getGroupURI(grp.getZaid(), ZGID))) {
				return false;
			}
			
			
			//Deleting from User table if exists. Group and user share same ZUID.
			Accounts.UserURI userUri = Accounts.getUserURI(grp.getZaid(), ZGID);
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(userUri);
			if(user!=null) {
				RestProtoUtil.DELETE(Accounts.getUserEmailURI(grp.getZaid(), ZGID));
				RestProtoUtil.DELETE(Accounts.getScreenNameURI(grp.getZaid(), ZGID));
				userUri = Accounts.getUserURI(grp.getZaid(), ZGID);
				RestProtoUtil.PUT(userUri,
						AccountsProto.Account.User.newBuilder()
						.setUserStatus(4)
						.build());
			}
			return true;
		}
		catch(IAMException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		
	}
	
	public boolean updateGroupLogo(String zgid, PhotoUtil.Permission permission) throws IAMException {
		if(!IAMUtil.isValid(permission)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		Accounts.GroupLogoURI groupLogoURI = Accounts.getGroupLogoURI(group.getZaid(), zgid);
		RestProtoUtil.POSTonPUT(groupLogoURI, AccountsProto.Account.Group.GroupLogo.newBuilder().setViewPermission(permission.value).build());
		return true;
	}

	public boolean deleteGroupLogo(String ZGID) throws IAMException {
		try {
			if(!IAMUtil.isValidZid(ZGID))
				return false;
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(ZGID, PhotoUtil.Type.GROUP));
		}
		catch(ResourceException ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	
	public boolean deleteGroupLogo(long ZGID) throws IAMException {
		return deleteGroupLogo(ZGID+"");
	}

	@Override
	public boolean deleteMemberFromGroup(long ZUID, long ZGID) throws IAMException {
		try { 
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if(grp==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			Org org = Util.ORGAPI.getOrg(grp.getZOID());
			boolean isUserAppRoleOperationAllowed = false;
			User currentUser = IAMUtil.getCurrentUser();
			boolean selfUser = false;
			User user = Util.USERAPI.getUserFromZUID(ZUID+"");
			if(user==null)
				return false;
			if(AccountsConfiguration.ALLOW_USER_TO_CHANGE_OWN_DEPT.toBooleanValue()&&currentUser!=null&&org!=null&&org.getZOID()==user.getZOID())
			{
				selfUser=currentUser.getZUID()==ZUID;
			}
			if(!selfUser) {
				AccountMember accountMember = IAMUtil.getCurrentAccountMember();
				if(IAMUtil.isValid(accountMember)) {
					String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
					if(IAMUtil.isValid(accountMemberZAID)) {
						if(!accountMemberZAID.equals(grp.getZaid())) {
							if(grp.isOrgGroup())
							{
								if(org==null||!accountMemberZAID.equals(org.getParentZAID()+""))
								{
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
								else
								{
									if(currentUser==null||!currentUser.isPartnerAdmin())
									{
										throw new IAMException(IAMException.IAMErrorCode.ACL01);
									}
									else
									{
										isUserAppRoleOperationAllowed = true;
									}
								}
							}
							else
							{
								if(!grp.isGroupAdmin(currentUser.getZUID()))
								{
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
								else {
									isUserAppRoleOperationAllowed = true;
								}
							}
						}
						if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
							isUserAppRoleOperationAllowed = true;
						}
					}
				}
				if(!isUserAppRoleOperationAllowed) {
					if(currentUser==null||!(grp.isGroupAdmin(currentUser.getZUID())||CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(currentUser, grp.getZOID(), true, null)))
					{
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
			}
			
			
			boolean isInvDeleted;
			
			isInvDeleted = RestProtoUtil.DELETE(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, ZUID))
					.build());
			
			boolean isMemberDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(grp.getZaid(), ZGID, ZUID));
			return isInvDeleted||isMemberDeleted;
		}
		catch(IAMException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	private boolean deleteMembersFromGroupCommon(String zgid, Long[] memberZUIDs, Group grp) throws IAMException {
		try { 
			long ZGID = IAMUtil.getLong(zgid);
			
			boolean isInvDeleted = false;
			boolean isMemberDeleted = false;
			
			Criteria invitationCriteria = new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, Criteria.Comparator.IN, (Object[]) memberZUIDs);
			Criteria memberCriteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) memberZUIDs);
			
			isInvDeleted = RestProtoUtil.DELETE(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID).getQueryString()
					.setCriteria(invitationCriteria)
					.build());
			isMemberDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(grp.getZaid(), ZGID).getQueryString()
					.setCriteria(memberCriteria)
					.build());
			
			return isInvDeleted||isMemberDeleted;
		}
		catch(IAMException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	public boolean deleteMembersFromGroup(String zgid, Long[] memberZUIDs) throws IAMException {
		if(!IAMUtil.isValidZid(zgid))
			return false;
		
		Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		if(grp==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		return deleteMembersFromGroupCommon(zgid, memberZUIDs, grp);
	}
	
	public boolean deleteMembersFromGroup(long ZGID, Long[] memberZUIDs) throws IAMException {
		if(ZGID==-1)
			return false;
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if(grp==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		
		Org org = Util.ORGAPI.getOrg(grp.getZOID());
		boolean isUserAppRoleOperationAllowed = false;
		AccountMember accountMember = IAMUtil.getCurrentAccountMember();
		if(IAMUtil.isValid(accountMember)) {
			String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
			if(IAMUtil.isValid(accountMemberZAID)) {
				if(!accountMemberZAID.equals(grp.getZaid())) {
					if(grp.isOrgGroup())
					{
						if(org==null||!accountMemberZAID.equals(org.getParentZAID()+""))
						{
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						else
						{
							if(IAMUtil.getCurrentUser()==null||!IAMUtil.getCurrentUser().isPartnerAdmin())
							{
								throw new IAMException(IAMException.IAMErrorCode.ACL01);
							}
							else
							{
								isUserAppRoleOperationAllowed = true;
							}
						}
					}
					else
					{
						if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()))
						{
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						else {
							isUserAppRoleOperationAllowed = true;
						}
					}
				}
				if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
					isUserAppRoleOperationAllowed = true;
				}
			}
		}
		if(!isUserAppRoleOperationAllowed) {
			if(IAMUtil.getCurrentUser()==null||!(grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())||CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null)))
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		return deleteMembersFromGroupCommon(ZGID+"", memberZUIDs, grp);
	}

	@Override
	public List<GroupMember> getInvitedMembers(long ZGID) throws IAMException {
		try { 
			String zgid=ZGID+"";
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if(zaid==null)
				return null;
			
			Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, zgid).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0))
					.build();
			AccountsProto.Account.Group.GroupInvitation[] gis = (AccountsProto.Account.Group.GroupInvitation[]) RestProtoUtil.GETS(giuri);
			
			if(gis!=null&&gis.length>0)
				return ProtoToZliteUtil.toGroupMembers(zaid, zgid, new ArrayList<AccountsProto.Account.Group.GroupInvitation>(Arrays.asList(gis)));
			return null;
		}
		catch(IAMException ex)
		{
			if(IAMException.IAMErrorCode.API109==ex.getErrorCodeObj())
			{
				return null;
			}
			throw ex;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException){
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	public List<String> getInvitedMemberEmailIDs(long ZGID) throws IAMException {
		try { 
			String zgid=ZGID+"";
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			List<String> emails = new ArrayList<String>();
			if(zaid!=null) {
				Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, zgid).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0))
						.build();
				AccountsProto.Account.Group.GroupInvitation[] gis = (AccountsProto.Account.Group.GroupInvitation[]) RestProtoUtil.GETS(giuri);
				if(gis!=null&&gis.length>0) {
					for(AccountsProto.Account.Group.GroupInvitation gi:gis) {
						emails.add(gi.getInviteEmailId());
					}
				}
			}
			return(emails.isEmpty())?null:emails;
		}
		catch(IAMException ex)
		{
			if(IAMException.IAMErrorCode.API109==ex.getErrorCodeObj())
			{
				return null;
			}
			throw ex;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException){
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}


	@Override
	public List<Group> getSubGroups(long ZGID) throws IAMException {
		String zgid=ZGID+"";
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if(zaid==null)
			return null;
		
		AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.GETS(Accounts.getGroupMemberURI(zaid, zgid).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2))
				.build());
		
		if(gms!=null)
		{
			List<Group> subGroupList = new ArrayList<Group>();
			for(AccountsProto.Account.Group.GroupMember gm:gms)
			{
				final Group g = Util.GROUPAPI.getGroup(Long.valueOf(gm.getZuid()));
				subGroupList.add(g);
			}
			return(!subGroupList.isEmpty())?subGroupList:null;
		}
		return null;
	}
	
	@Override
	public List<Group> getAllSubGroups(long ZGID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if(zaid==null)
				return null;
			
			List<Group> d_subGroups = Util.GROUPAPI.getSubGroups(ZGID);
			
			// Keyed by ZGID to avoid duplicates while keeping order
			LinkedHashMap<String,Group> subGroupMap = new LinkedHashMap<String,Group>();
			
			for(Group subGrp:d_subGroups) {
				List<Group> subGroups = new ArrayList<Group>();
				if ( !(subGroupMap.containsKey(subGrp.getZGID()+"")) || subGroupMap.isEmpty() ) {
					subGroupMap.put(subGrp.getZGID()+"", subGrp);
					if ( hasSubGroups(subGrp.getZGID()) ) {
						subGroups = Util.GROUPAPI.getAllSubGroups(subGrp.getZGID());
					}
					if ( null!=subGroups && !subGroups.isEmpty() ) {
						for ( Group g:subGroups ) {
							subGroupMap.put(g.getZGID()+"",g);
						}
					}
				}
				if ( subGroupMap.size() > 100 ) {
					throw new IAMException(IAMException.IAMErrorCode.G123);
				}
			}
			return (!subGroupMap.isEmpty())?new ArrayList<Group>(subGroupMap.values()):null;
		} catch (Exception ex) {
			return null;
		}
	}
	
	@Override
	public List<Long> getAllSubGroupIDs(long ZGID) throws IAMException
	{
		List<Group> subGroups = Util.GROUPAPI.getAllSubGroups(ZGID);
		if(subGroups!=null&&!subGroups.isEmpty())
		{
			List<Long> subGroupIDs = new ArrayList<Long>();
			for(Group grp:subGroups)
			{
				subGroupIDs.add(grp.getZGID());
			}
			return subGroupIDs;
		}
		return null;
	}

	public String getLastAddedGroupName(long ZOID) throws IAMException {
		try {
			if(ZOID==-1)
				throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
			Accounts.GroupURI guri = Accounts.getGroupURI(ZOID);
			guri.setQueryString(guri.getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType()))
					.setOrderBy(Accounts.RESOURCE.GROUP.CREATED_TIME.column(), false));
			
			AccountsProto.Account.Group g = (AccountsProto.Account.Group) RestProtoUtil.GET(guri);
			if(g==null)
				return null;
			return g.getGroupName();
		}
		catch(IAMException ex)
		{
			if(IAMException.IAMErrorCode.API109==ex.getErrorCodeObj())
			{
				return null;
			}
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
}
