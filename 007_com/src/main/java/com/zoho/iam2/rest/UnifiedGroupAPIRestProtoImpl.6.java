package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.UnifiedGroupExposure;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupStatus;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.UnifiedGroupUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Smart-group operations. Each method first checks that the group is a smart IAM group, and member
 * changes also require the smart group to be unlocked.
 */
public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI {
    
    /**
     * Returns the IDs that could not be added, or null when there were none.
     */
    public List<String> addUsersToSmartGroup(String zgid, String[] userZABsArray, UnifiedGroupMemberRole groupMemberRole) throws IAMException {
    	// A role must be given, and SUPERADMIN is never accepted for a manual addition.
    	if(!IAMUtil.isValid(groupMemberRole) || groupMemberRole == UnifiedGroupMemberRole.SUPERADMIN) {
    		// Super Admin will not be added as the manually added smart group member
    		throw new IAMException(IAMErrorCode.UGM109);
    	}
    	UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
        	throw new IAMException(IAMErrorCode.UGSG105);
        }
        
        if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
        	throw new IAMException(IAMErrorCode.UGSG101);
        }
		UnifiedGroupPolicyVO unifiedGroupPolicy = Util.unifiedGroupAPI.getGroupPolicy(zgid, UnifiedGroupPolicyVO.UnifiedGroupPolicies.MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP);
		
		// A missing policy leaves manual additions allowed. Only a present policy whose value is
		// other than "true" blocks them.
		if(IAMUtil.isValid(unifiedGroupPolicy) && !"true".equals(unifiedGroupPolicy.getPolicyValue())) {
			throw new IAMException(IAMErrorCode.UGSG123);
		}
		
        if (IAMUtil.isValidArray(userZABsArray)) {
            List<String> failedExternalUserIDs = new ArrayList<>();
            
            for (String userZAB : userZABsArray) {
            	User user = Util.USERAPI.getUserFromZUID(userZAB);
                // Users from another account are accepted only as VIEWER; any other role for them
                // is reported as failed rather than thrown.
                if (!IAMUtil.isValid(user) || user.isGroup() || (!(user.getZaid().equals(group.getZAID())) && (groupMemberRole != UnifiedGroupMemberRole.VIEWER))) {
                    failedExternalUserIDs.add(userZAB);
                	continue;
                }
            	try {
                    if (!UnifiedGroupUtil.addUserManuallyToSmartGroup(group, user, groupMemberRole)) {
                        failedExternalUserIDs.add(userZAB);
                    }
                    
                } catch (Exception e) {
                    failedExternalUserIDs.add(userZAB);
                }
            }
            
            if (IAMUtil.isValidCollection(failedExternalUserIDs)) {
                return failedExternalUserIDs;
            }
        }
        // Null means either nothing was passed or every user was added. Callers cannot tell these
        // two cases apart.
        return null;
	}
    
    public boolean updateSmartGroupStatus(String zgid, UnifiedGroupStatus groupStatus) throws IAMException {
        if (!IAMUtil.isValid(groupStatus)) {
            throw new IAMException(IAMErrorCode.UG106);
        }
        UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
        // Skips the group status check so a status change can also be applied to a group that is
        // not currently active.
        groupURI.addAttribute("exclude.group.status.check", true);
        groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupStatus(groupStatus.getValue());
        RestProtoUtil.PUT(groupURI, groupBuilder.build());
        return true;
    }
	
    @Override
	public boolean updateSmartGroupExposure(String zgid, UnifiedGroupExposure groupExposure) throws IAMException {
		if (!IAMUtil.isValid(groupExposure)) {
			throw new IAMException(IAMErrorCode.UG105);
		}
		UnifiedGroupVO group = getGroup(zgid);
		if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		// Unlike a status update, an exposure change is refused on an inactive group.
		if(!group.isActive()) {
			throw new IAMException(IAMErrorCode.UG104);
		}
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
		groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupExposure(groupExposure.getValue());
		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;
	}
    
    /**
     * Returns true after the PUT, and false when the user is not a member of the group.
     */
    public boolean updateManuallyAddedSmartGroupMemberRole(String zgid, String memberZuid, UnifiedGroupMemberRole memberRole) throws IAMException {
    	if(!IAMUtil.isValid(memberRole) || memberRole == UnifiedGroupMemberRole.SUPERADMIN) {
    		// Manually added smart group members cannot be given the Super Admin role
    		throw new IAMException(IAMErrorCode.UGM109);
    	}
    	
    	UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
        	throw new IAMException(IAMErrorCode.UGSG105);
        }
        
        if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
        User member = Util.USERAPI.getUserFromZUID(memberZuid);
        
        if (!IAMUtil.isValid(member)) {
			throw new IAMException(IAMErrorCode.U101);
		}
		UnifiedGroupMemberVO groupMemberVO = getGroupMember(zgid, memberZuid);
        
        if (IAMUtil.isValid(groupMemberVO)) {
        	// Only manually added members may be changed here; smartly added members fall through
        	// to UGSG118.
        	if(!groupMemberVO.isSmartlyAddedMember()) {
        		// External users keep their role, and a super admin's role is never replaced
        		// through this path.
        		if(groupMemberVO.isExternalUser()) {
        			throw new IAMException(IAMErrorCode.UGM113);
        		} else if(groupMemberVO.getMemberRole() == UnifiedGroupMemberRole.SUPERADMIN) {
        			throw new IAMException(IAMErrorCode.UGM102);
        		}

        		Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid , "_@DOUBLE_SLASH@",memberZuid);
        		groupMemberURI.addAttribute("exclude.group.super.admin.validation", true);
        		groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder().setMemberRole(memberRole.getValue()).build();
        		RestProtoUtil.PUT(groupMemberURI, groupMemberBuilder);
        		return true;
        	}
        	throw new IAMException(IAMErrorCode.UGSG118);
        }
        // False means the user exists but is not a member of this group.
        return false;
    }
    
    public boolean updateManuallyAddedSmartGroupMemberStatus(String zgid, String memberZuid, UnifiedGroupMemberStatus memberStatus) throws IAMException {
    	if(!IAMUtil.isValid(memberStatus)) {
    		throw new IAMException(IAMErrorCode.UGM115);
    	}
    	
    	UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
        	throw new IAMException(IAMErrorCode.UGSG105);
        }
        
        if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
        User member = Util.USERAPI.getUserFromZUID(memberZuid);
        if (!IAMUtil.isValid(member)) {
			throw new IAMException(IAMErrorCode.U101);
		}
		// Looks the member up regardless of member status, so a member in any status can have its
		// status changed.
		UnifiedGroupMemberVO groupMemberVO = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, memberZuid);
        
        if (IAMUtil.isValid(groupMemberVO)) {
        	if(!groupMemberVO.isSmartlyAddedMember()) {
        		Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid , "_@DOUBLE_SLASH@",memberZuid);
        		groupMemberURI.addAttribute("exclude.group.member.status.validation", true);
        		groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder().setMemberStatus(memberStatus.getValue()).build();
        		RestProtoUtil.PUT(groupMemberURI, groupMemberBuilder);
        		return true;
        	}
        	throw new IAMException(IAMErrorCode.UGSG118);
        }
        return false;
    }
    
    public boolean deleteSmartGroup(String zgid) throws IAMException {
        UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), group.getZGID());
		// Marks the delete as coming from a scheduler or cleaner, so it is sent with that flag
		// even when called from a user thread.
		groupURI.addAttribute("is.scheduler.or.cleaner.running",true);
		RestProtoUtil.DELETE(groupURI);
		return true;
    }
    
	/**
	 * Same checks and request as deleteSmartGroup; no separate handling applies here.
	 */
	public boolean deleteSmartGroupFromNonUserThreads(String zgid) throws IAMException {
		return deleteSmartGroup(zgid);
	}

    public boolean deleteManuallyAddedSmartGroupMember(String zgid, String memberZuid) throws IAMException {
    	UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
        
        if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
        return UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, memberZuid);
    }

	public boolean deleteManuallyAddedSmartGroupMemberFromNonUserThread(String zgid, String memberZuid)
			throws IAMException {
		return deleteManuallyAddedSmartGroupMember(zgid, memberZuid);
	}
	
	/**
	 * Returns the IDs that could not be removed, or null when all were removed or none were given.
	 */
	public List<String> deleteManuallyAddedSmartGroupmembers(String zgid, String[] zuids) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		
		if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
		if (IAMUtil.isValidArray(zuids)) {
			List<String> failedZUIDs = new ArrayList<>();
			for (String zuid : zuids) {
				try {
					if (!UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, zuid)) {
						failedZUIDs.add(zuid);
					}
				} catch (Exception e) {
					failedZUIDs.add(zuid);
				}
			}
			if (IAMUtil.isValidCollection(failedZUIDs)) {
				return failedZUIDs;
			}
		}
		return null;
	}
	
	public List<String> deleteAllManuallyAddedSmartGroupMembers(String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if (!group.isSmartGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
		Iterator<UnifiedGroupMemberVO> allManualMembersIterator = Util.unifiedGroupAPI.getSmartGroupManualMembersIterator(zgid);
		// Stays null when the group has no manual members; otherwise the list is returned even
		// when empty. The other bulk methods return null in both cases.
		List<String> missedZUIDs = null;

		// Super admins are skipped without being reported, so they stay in the group and never
		// appear in the returned list.
		if (allManualMembersIterator.hasNext()) {
			missedZUIDs = new ArrayList<>();
			UnifiedGroupMemberVO manualMem = null;
			while (allManualMembersIterator.hasNext()) {
				manualMem = allManualMembersIterator.next();
				try {
					if (!manualMem.isSuperAdmin() && !UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, manualMem.getZuid())) {
						missedZUIDs.add(manualMem.getZuid());
					}
				} catch (Exception e) {
					missedZUIDs.add(manualMem.getZuid());
				}
			}
		}
		return missedZUIDs;
	}
	
	/**
	 * Same logic as deleteManuallyAddedSmartGroupmembers, including the null return when nothing
	 * failed.
	 */
	public List<String> deleteManuallyAddedSmartGroupmembersFromNonUserThread(String zgid, String[] zuids)
			throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		
		if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
		if (IAMUtil.isValidArray(zuids)) {
			List<String> failedZUIDs = new ArrayList<>();
			for (String zuid : zuids) {
				try {
					if (!UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, zuid)) {
						failedZUIDs.add(zuid);
					}
				} catch (Exception e) {
					failedZUIDs.add(zuid);
				}
			}
			if (IAMUtil.isValidCollection(failedZUIDs)) {
				return failedZUIDs;
			}
		}
		return null;
	}
}
