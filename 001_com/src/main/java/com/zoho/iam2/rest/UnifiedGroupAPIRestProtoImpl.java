/*
 * Implements the unified-group API by turning each call into REST requests on group, realm,
 * member, policy, logo and smart-formula resources through RestProtoUtil, then converting the
 * returned protobuf messages into value objects with ProtoToZliteUtil. Most methods first load the
 * group with getGroup, whose query skips groups marked for removal, then validate the arguments
 * and the group's state, throwing an IAMException with a specific error code at the first failed
 * check. Many lookups go through the shared Util.unifiedGroupAPI entry point rather than this
 * object, so those calls reach whatever implementation is registered there. Smart-group writes
 * attach the exclue.smart.group.operation.restriction.validation attribute to their URIs. The two
 * formula-writing methods wrap their writes in an AccountsTransaction and then start a sync task
 * for existing org users. Every iterator method throws UnsupportedOperationException.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.AccountsTransaction;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaChangeType;
import com.zoho.accounts.AccountsConstants.UnifiedGroupExposure;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberType;
import com.zoho.accounts.AccountsConstants.UnifiedGroupStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupType;
import com.zoho.accounts.AccountsConstants.UnifiedSmartGroup;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormula;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaRoleMapper;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.accounts.internal.tasks.SyncExistingOrgUsersToSmartGroup;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.JsonFormat;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no per-instance state; the only field is the shared static logger, so one instance can
 * serve any number of calls.
 */
public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI {
	
	/**
	 * Used for a SEVERE line by the two smart-formula writers before they rethrow, and for a
	 * WARNING by convertSmartFormulaJSON.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupAPIRestProtoImpl.class.getName());

    /**
     * Renames an active group. The checks run in this order: blank name (UG105), missing group
     * (UG101), name over 100 characters (UG112), inactive group (UG104). So a 101-character name
     * for an unknown zgid reports UG101, not UG112. The PUT body sets only the group name.
     */
    public boolean updateGroupName(String zgid, String name) throws IAMException {
        if (!IAMUtil.isValid(name)) {
            throw new IAMException(IAMErrorCode.UG105);
        }

        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }

        if (name.length()>100) {
            throw new IAMException(IAMErrorCode.UG112);
        }

        if (!group.isActive()) {
            throw new IAMException(IAMErrorCode.UG104);
        }
        
        // The group is addressed by the ZAID of the loaded group, not by anything the caller
        // passes.
        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
        AccountsProto.Account.UnifiedGroup.Builder groupBuilder = UnifiedGroup
                    .newBuilder().setGroupName(name);
        RestProtoUtil.PUT(groupURI, groupBuilder.build());
        return true;
    }      
    
    /**
     * Uses the same check order as updateGroupName, but the length limit is 200 characters
     * (UG109): a 200-character description passes and a 201-character one fails. The body is sent
     * with RestProtoUtil.POSTonPUT instead of the plain PUT used for the name.
     */
    public boolean updateGroupDescription(String zgid, String description) throws IAMException {
        if (!IAMUtil.isValid(description)) {
            throw new IAMException(IAMErrorCode.UG105);
        }

        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }

        if (description.length()>200) {
            throw new IAMException(IAMErrorCode.UG109);
        }

        if (!group.isActive()) {
            throw new IAMException(IAMErrorCode.UG104);
        }
        
        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
        AccountsProto.Account.UnifiedGroup.Builder groupBuilder = UnifiedGroup
                    .newBuilder().setGroupDescription(description);
        RestProtoUtil.POSTonPUT(groupURI, groupBuilder.build());
        return true;
    }

    /**
     * Returns null instead of throwing when zgid is blank, or when the ZAID that
     * RestProtoUtil.getZAIDFromZGID derives from it is not a valid id. The criterion excludes
     * groups whose status is MARKED_FOR_REMOVAL, so a soft-deleted group reads as absent, and each
     * method here that starts from getGroup reports such a group as unknown (UG101).
     */
    @Override
    public UnifiedGroupVO getGroup(String zgid) throws IAMException {
        if (IAMUtil.isValid(zgid)) {
            // The org id is derived from the group id itself, so callers only need the zgid.
            String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
            
            if ( IAMUtil.isValidZid(zaid) ) {
                Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zaid, zgid).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_STATUS, Criteria.Comparator.NOT_EQUALS, UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue()))
                            .build();
                UnifiedGroup groupProtoObject = RestProtoUtil.GET(groupURI);
                return ProtoToZliteUtil.toUnifiedGroupVO(groupProtoObject);
            }
            else {
                return null;
            }
        }
        return null;
    }

    /**
     * Lists one page of the org's groups, leaving out those marked for removal. The org check
     * needs both a valid zoid and an org that exists; otherwise it throws O101. start and limit
     * are passed unchanged to RestProtoUtil.getAllMessages.
     */
    public List<UnifiedGroupVO> getAllGroupsInOrg(String zoid, int start, int limit) throws IAMException {
        if (!(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null)) {
            throw new IAMException(IAMErrorCode.O101);
        }
        
        // The group-id slot holds the same placeholder value that the other list queries in this
        // class pass; the status criterion decides which groups come back.
        Accounts.UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_STATUS, Criteria.Comparator.NOT_EQUALS, UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue()))
                    .build();
        UnifiedGroup[] groupsProtoObject = RestProtoUtil.getAllMessages(groupsURI, start, limit);
        return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);
    }
    
    /**
     * Fetches groups one at a time by zgid after an org check. A null or empty array gives null,
     * and the returned list may be shorter than the input. Each zgid goes through
     * Util.unifiedGroupAPI.getGroup, so ids that fail or find nothing are skipped silently. The
     * zoid is only checked; it is not compared with each group's ZAID.
     */
    public List<UnifiedGroupVO> getGroups(String zoid, String[] zgids) throws IAMException {
        if (!(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null)) {
            throw new IAMException(IAMErrorCode.O101);
        }
        
        if (!IAMUtil.isValidArray(zgids)) {
            return null;
        }
        
        // Only the first maxFetchLimit ids are used. With a configured limit of 50 and 60 ids,
        // indexes 0 to 49 are fetched and the last 10 are dropped without an error.
        String[] limitedZGIDs = zgids;
        int maxFetchLimit = AccountsConfiguration.GET_UNIFIED_GROUPS_BY_ZGIDS_LIMIT.toIntValue();
        if (zgids.length > maxFetchLimit) {
            limitedZGIDs = new String[maxFetchLimit];
            System.arraycopy(zgids, 0, limitedZGIDs, 0, maxFetchLimit);
        }
        
        List<UnifiedGroupVO> groups = new ArrayList<>();
        for (String zgid : limitedZGIDs) {
            try {
                UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
                if (IAMUtil.isValid(group)) {
                    groups.add(group);
                }
            } catch (Exception e) {
                // catch the exception here so that we could try to fetch the next groups
            }
        }
        return groups;
    }
    
    /**
     * The name criterion is built without an explicit comparator and is ANDed with the
     * not-marked-for-removal filter. A blank name returns null rather than throwing, unlike the
     * pattern search below, which throws Z103.
     */
    public List<UnifiedGroupVO> getGroupsByName(String zoid, String groupName, int start, int limit) throws IAMException {
        if (!(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null)) {
            throw new IAMException(IAMErrorCode.O101);
        }
        
        if (!IAMUtil.isValid(groupName)) {
            return null;
        }
        
        Accounts.UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_STATUS, Criteria.Comparator.NOT_EQUALS, UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue())
                    .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_NAME, groupName)))
                    .build();
            UnifiedGroup[] groupsProtoObject = RestProtoUtil.getAllMessages(groupsURI, start, limit);
            return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);
    }

    /**
     * Pages the groups the given user belongs to in the org. The user must resolve (U101
     * otherwise). Three criteria are ANDed: the group is not marked for removal, the membership is
     * not marked for removal, and the member ZUID equals zuid. Memberships with any other member
     * status still count.
     */
    public List<UnifiedGroupVO> getAllGroupsOfUser(String zoid, String zuid, int start, int limit) throws IAMException {
        if (!(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null)) {
            throw new IAMException(IAMErrorCode.O101);
        }
        
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if (!IAMUtil.isValid(user)) {
            throw new IAMException(IAMErrorCode.U101);
        }
        
        Accounts.UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_STATUS, Criteria.Comparator.NOT_EQUALS, UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue())
                    .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, Criteria.Comparator.NOT_EQUALS, UnifiedGroupMemberStatus.MARKED_FOR_REMOVAL.getValue())
                    .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.ZUID, zuid))))
                    .build();
        return ProtoToZliteUtil.toUnifiedGroupsVO(RestProtoUtil.getAllMessages(groupsURI, start, limit));
    }
    
    /**
     * Requires a logged-in current user before anything else (ACL01). Then it accepts only the
     * EQUALS, CONTAINS, NOT_CONTAINS, STARTS_WITH and ENDS_WITH comparators (UG113), then needs a
     * non-blank pattern (Z103), then an existing org (O101). For example, STARTS_WITH with the
     * pattern "Sales" pages through the groups whose names begin with that text.
     */
    public List<UnifiedGroupVO> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator comparator, int start, int limit) throws IAMException {
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null) {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        
        if (!IAMUtil.isValid(comparator) || !(comparator == Criteria.Comparator.EQUALS || comparator == Criteria.Comparator.CONTAINS || comparator == Criteria.Comparator.NOT_CONTAINS || comparator == Criteria.Comparator.STARTS_WITH || comparator == Criteria.Comparator.ENDS_WITH)) {
            throw new IAMException(IAMErrorCode.UG113);
        }
        
        if (!IAMUtil.isValid(pattern)) {
            throw new IAMException(IAMErrorCode.Z103);
        }
        
        if (!(IAMUtil.isValidZid(zoid) && IAMUtil.isValid(Util.ORGAPI.getOrg(IAMUtil.getLong(zoid))))) {
            throw new IAMException(IAMErrorCode.O101);
        }
        
        Accounts.UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_NAME, comparator, pattern)
                    .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_STATUS, Criteria.Comparator.NOT_EQUALS, UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue())))
                    .build();
        UnifiedGroup[] groupsProtoObject = RestProtoUtil.getAllMessages(groupsURI, start, limit);
        return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);
    }

    /**
     * Returns false when the group cannot be loaded, and also when the logo GET fails with error
     * code API109. Any other IAMException is rethrown, and other exceptions are wrapped as Z101. A
     * non-null GET result counts as an existing logo.
     */
    @Override
    public boolean isGroupLogoExists(String zgid) throws IAMException {
        try {
            UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
            if (!IAMUtil.isValid(group)) {
                return false;
            }
            Accounts.UnifiedGroupLogoURI logoURI = Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid);
            
            return RestProtoUtil.GET(logoURI) != null;
        } catch (IAMException ex) {
            if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return false;
            }
            throw ex;
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
            	throw (IAMException) ex;
            }
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
    }

    /**
     * Deletes the stored logo file through SavePhoto.deleteFile, keyed by the zgid and the
     * UNIFIEDGROUP photo type. Only the id format is checked and no group lookup is made, so this
     * also runs for an id whose group is gone. Returns false for an invalid id and otherwise the
     * delete result; a ResourceException becomes Z101.
     */
    public boolean deleteGroupLogo(String zgid) throws IAMException {
    	try {
	        if (!IAMUtil.isValidZid(zgid)) {
	            return false;
	        }
	        return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(zgid, PhotoUtil.Type.UNIFIEDGROUP));
    	}
    	catch(ResourceException ex) {
    		throw new IAMException(IAMErrorCode.Z101, ex);
    	}
    }
    
    /**
     * Returns the raw logo message rather than a value object, or null when the group cannot be
     * loaded through the shared API.
     */
    public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo getGroupLogo(String zgid) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if (IAMUtil.isValid(group)) {
            Accounts.UnifiedGroupLogoURI logoURI = Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid);
            return RestProtoUtil.GET(logoURI);
        }
        return null;
    }

    /**
     * Resolves the group through the shared API and delegates to the overload that takes a group.
     * That overload repeats both checks, so it can also be called directly with a group that is
     * already loaded.
     */
    @Override
    public UnifiedGroupRealmVO getGroupRealm(String zgid, String realmName) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValid(realmName)) {
            throw new IAMException(IAMErrorCode.UGRLM104);
        }
        
        return getGroupRealm(group, realmName);
    }

    /**
     * Finds a realm by name inside the group; a blank name throws UGRLM104. Other methods here
     * call this with the names MANUAL_MEMBERS_REALM and DEFAULTREALM.
     */
    @Override
    public UnifiedGroupRealmVO getGroupRealm(UnifiedGroupVO group, String realmName) throws IAMException {
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValid(realmName)) {
            throw new IAMException(IAMErrorCode.UGRLM104);
        }

        Accounts.UnifiedGroupRealmURI groupRealmURI = Accounts.getUnifiedGroupRealmURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPREALM.GROUP_REALM_NAME, realmName))
                    .build();
        

        return ProtoToZliteUtil.toUnifiedGroupRealmVO(RestProtoUtil.GET(groupRealmURI));
    }

    /**
     * Addresses the realm directly by its ZGRID under the group's ZAID. No name criterion and no
     * status filter apply.
     */
    @Override
    public UnifiedGroupRealmVO getGroupRealmFromZgrid(String zgid, String zgrid) throws IAMException {

        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        Accounts.UnifiedGroupRealmURI realmURI = Accounts.getUnifiedGroupRealmURI(group.getZAID(), zgid, zgrid);
        UnifiedGroupRealm groupRealmProtoObject = RestProtoUtil.GET(realmURI);
        return ProtoToZliteUtil.toUnifiedGroupRealmVO(groupRealmProtoObject);
    }

    /**
     * Returns one page of ACTIVE members of the named realm. Returns null when the name is blank
     * or the realm lookup finds nothing. The member URI takes the realm's ZGRID, not its name, so
     * the realm has to be resolved first.
     */
    @Override
    public List<UnifiedGroupMemberVO> getMembersInTheRealm(UnifiedGroupVO group, String realmName, int start, int limit) throws IAMException {
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (IAMUtil.isValid(realmName)) {
            UnifiedGroupRealmVO realm = Util.unifiedGroupAPI.getGroupRealm(group, realmName);
            
            if (IAMUtil.isValid(realm)) {
                Accounts.UnifiedGroupMemberURI membersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), realm.getZGRID(), "_@DOUBLE_SLASH@").getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue()))
                            .build();
                UnifiedGroupMember[] membersProtoObjects = RestProtoUtil.getAllMessages(membersURI, start, limit);
                return ProtoToZliteUtil.toUnifiedGroupMembersVO(membersProtoObjects);
            }
        }
        return null;
    }

    /**
     * Returns null when either id is blank. Otherwise an unknown group throws UG101, and the
     * lookup is delegated through the shared API to the overload that takes a group.
     */
    @Override
    public UnifiedGroupMemberVO getGroupMember(String zgid, String zuid) throws NumberFormatException, IAMException {
        if (IAMUtil.isValid(zuid) && IAMUtil.isValid(zgid)) {
            UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
            if (!IAMUtil.isValid(group)) {
                throw new IAMException(IAMErrorCode.UG101);
            }
            return Util.unifiedGroupAPI.getGroupMember(group, zuid);
        }
        return null;
    }

    /**
     * Fetches the user's membership record only when its status is ACTIVE; members with any other
     * status are not returned. The ZUID must resolve to a user first (U101), so a leftover
     * membership of a user who no longer resolves cannot be read here.
     */
    @Override
    public UnifiedGroupMemberVO getGroupMember(UnifiedGroupVO group, String zuid) throws IAMException {
        if (!IAMUtil.isValid(group)) {
           throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValid(zuid)) {
            return null;
        }

        User user = Util.USERAPI.getUserFromZUID(zuid);
        if (!IAMUtil.isValid(user)) {
            throw new IAMException(IAMErrorCode.U101);
        }

        Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@", zuid).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue()))
                    .build();
        UnifiedGroupMember groupMemberProtoObject = RestProtoUtil.GET(groupMemberURI);
        return ProtoToZliteUtil.toUnifiedGroupMemberVO(groupMemberProtoObject);
    }

    /**
     * Pages the ACTIVE members of the whole group. Unlike getMembersInTheRealm, no realm is
     * resolved; the member URI gets only the group id and the shared placeholder.
     */
    public List<UnifiedGroupMemberVO> getAllMembersInGroup(String zgid, int start, int limit) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }

        Accounts.UnifiedGroupMemberURI membersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue()))
                    .build();
        UnifiedGroupMember[] membersProtoObjects = RestProtoUtil.getAllMessages(membersURI, start, limit);
        return ProtoToZliteUtil.toUnifiedGroupMembersVO(membersProtoObjects);
    }

    /**
     * Works like getGroups, but for members. The group must exist, and a null or empty array gives
     * null. The input is cut to GET_UNIFIED_GROUP_MEMBERS_BY_ZUIDS_LIMIT entries, and each ZUID is
     * looked up on its own, so unknown users and non-members are left out. Because getGroupMember
     * returns only ACTIVE members, inactive ones are left out as well.
     */
    public List<UnifiedGroupMemberVO> getGroupMembers(String zgid, String[] zuids) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValidArray(zuids)) {
            return null;
        }

        // For example, with a limit of 20 and 25 ZUIDs, only the first 20 are tried.
        String[] limitedZUIDs = zuids;
        int maxFetchLimit = AccountsConfiguration.GET_UNIFIED_GROUP_MEMBERS_BY_ZUIDS_LIMIT.toIntValue();
        if (zuids.length > maxFetchLimit) {
            limitedZUIDs = new String[maxFetchLimit];
            System.arraycopy(zuids, 0, limitedZUIDs, 0, maxFetchLimit);
        }
        
        List<UnifiedGroupMemberVO> groupMembers = new ArrayList<>();
        for (String zuid : limitedZUIDs) {
            try {
                UnifiedGroupMemberVO groupMember = Util.unifiedGroupAPI.getGroupMember(group, zuid);
                if (IAMUtil.isValid(groupMember)) {
                    groupMembers.add(groupMember);
                }
            } catch(Exception e) {
                // catch the exception here so that we could try to fetch the next members
            }
        }
        return groupMembers;
    }

    /**
     * Pages the ACTIVE members that hold exactly memberRole. memberRole must not be null, because
     * its value is read to build the criterion.
     */
    public List<UnifiedGroupMemberVO> getGroupMembersWithRole(String zgid, UnifiedGroupMemberRole memberRole, int start, int limit) throws IAMException {
        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }

        Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, memberRole.getValue())
                    .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue())))
                    .build();
        UnifiedGroupMember[] membersProtoObject = RestProtoUtil.getAllMessages(groupMembersURI, start, limit);
        return ProtoToZliteUtil.toUnifiedGroupMembersVO(membersProtoObject);
    }

    /**
     * Unlike getGroupMember, this accepts any member status except MARKED_FOR_REMOVAL and does not
     * check that the user exists. A null group or a blank ZUID gives null. The member-status
     * update and the super-admin change use it so they can also find inactive members.
     */
    @Override
    public UnifiedGroupMemberVO getGroupMemberIrrespectiveOfStatus(UnifiedGroupVO group, String zuid) throws IAMException {
        if (IAMUtil.isValid(group) && IAMUtil.isValid(zuid)) {
            Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@", zuid).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, Criteria.Comparator.NOT_EQUALS, UnifiedGroupMemberStatus.MARKED_FOR_REMOVAL.getValue()))
                        .build();
            return ProtoToZliteUtil.toUnifiedGroupMemberVO(RestProtoUtil.GET(groupMembersURI));
        }
        return null;
    }

    /**
     * Creates a new policy row for the group, stored enabled (isEnabled 1). The checks run in this
     * order: the group exists, the enum and value are present, the policy is not DEFAULT_POLICY, a
     * smart-only policy is on a smart group (UGPLCY6), the value parses as the enum's Java class
     * (UGPLCY5), and for a role-based policy the value is one of UnifiedGroupMemberRole's integers
     * (UGPLCY7).
     */
    public boolean addGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum, String policyValue) throws IAMException {
        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValid(ugPolicyEnum) || !IAMUtil.isValid(policyValue)) {
            throw new IAMException(IAMErrorCode.UGPLCY2);
        }
        
        if (ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY) {
            throw new IAMException(IAMErrorCode.UGPLCY1);
        }
        
        if (ugPolicyEnum.isSmartGroupPolicy() && !group.isSmartGroup()) {
            throw new IAMException(IAMErrorCode.UGPLCY6);
        }
        
        if (!IAMUtil.validateJavaClassOfTheStringValue(ugPolicyEnum.getJavaClassOfTheValue(), policyValue)) {
            throw new IAMException(IAMErrorCode.UGPLCY5);
        }
        
        // Role-based values are role numbers written as text: "2" passes only if 2 is in
        // getAllRoleIntegers().
        if (ugPolicyEnum.isRoleBasedPolicy()) {
            List<Integer> rolesList = UnifiedGroupMemberRole.getAllRoleIntegers();
            if (!rolesList.contains(Integer.parseInt(policyValue))) {
                throw new IAMException(IAMErrorCode.UGPLCY7);
            }
        }

        Accounts.UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID());
        AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy groupPolicyBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy.newBuilder().setPolicyName(ugPolicyEnum.getPolicyName()).setPolicyValue(policyValue).setIsEnabled(1).build();
        // A Z102 from the POST is reported as UGPLCY3; any other IAMException passes through
        // unchanged.
        try {
            RestProtoUtil.POST(policyURI, groupPolicyBuilder);
            return true;
        }
        catch(IAMException e) {
            if (e.getErrorCodeObj() == IAMErrorCode.Z102) {
                throw new IAMException(IAMErrorCode.UGPLCY3);
            }
            else {
                throw e;
            }
        }
    }

    /**
     * Changes only the value of a policy that already exists; UGPLCY4 is thrown if
     * getGroupPolicyFromDB finds none. The PUT body carries just the value, so the stored enabled
     * flag stays as it is. Runs the same type and role checks as addGroupPolicy but not its
     * smart-group-only check.
     */
    public boolean updateGroupPolicyValue(String zgid, UnifiedGroupPolicies ugPolicyEnum, String policyValue) throws IAMException {
        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValid(ugPolicyEnum) || !IAMUtil.isValid(policyValue)) {
            throw new IAMException(IAMErrorCode.UGPLCY2);
        }
        
        if (ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY) {
            throw new IAMException(IAMErrorCode.UGPLCY1);
        }
        
        if (!IAMUtil.validateJavaClassOfTheStringValue(ugPolicyEnum.getJavaClassOfTheValue(), policyValue)) {
            throw new IAMException(IAMErrorCode.UGPLCY5);
        }
        
        if (ugPolicyEnum.isRoleBasedPolicy()) {
            List<Integer> rolesList = UnifiedGroupMemberRole.getAllRoleIntegers();
            if (!rolesList.contains(Integer.parseInt(policyValue))) {
                throw new IAMException(IAMErrorCode.UGPLCY7);
            }
        }
        
        // The existence check reads the stored row regardless of its enabled flag, so a disabled
        // policy can still have its value changed.
        if (!IAMUtil.isValid(Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum))) {
            throw new IAMException(IAMErrorCode.UGPLCY4);
        }
        
        Accounts.UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
        AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy groupPolicyBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy.newBuilder().setPolicyValue(policyValue).build();
        RestProtoUtil.PUT(policyURI, groupPolicyBuilder);
        
        return true;
    }

    /**
     * Sets the stored isEnabled flag to 1 or 0 on an existing policy. A disabled policy is kept,
     * but getGroupPolicy then answers with the enum's default instead of the stored value.
     */
    public boolean updateGroupPolicyStatus(String zgid, UnifiedGroupPolicies ugPolicyEnum, boolean isEnabled) throws IAMException {
        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValid(ugPolicyEnum)) {
            throw new IAMException(IAMErrorCode.UGPLCY2);
        }
        
        if (ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY) {
            throw new IAMException(IAMErrorCode.UGPLCY1);
        }
        
        if (!IAMUtil.isValid(Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum))) {
            throw new IAMException(IAMErrorCode.UGPLCY4);
        }
        
        Accounts.UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
        AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy groupPolicyBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy.newBuilder().setIsEnabled(isEnabled ? 1 : 0).build();
        RestProtoUtil.PUT(policyURI, groupPolicyBuilder);
        return true;
    }

    /**
     * Deletes the policy row and returns the result of RestProtoUtil.DELETE. No existence check
     * runs first, unlike the two update methods.
     */
    public boolean deleteGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValid(ugPolicyEnum)) {
            throw new IAMException(IAMErrorCode.UGPLCY2);
        }
        
        if (ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY) {
            throw new IAMException(IAMErrorCode.UGPLCY1);
        }

        Accounts.UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
        return RestProtoUtil.DELETE(policyURI);
    }

    /**
     * Loads the group through the shared API and delegates. An unknown group reaches
     * getGroupPolicyFromDB as null and throws UG101 there.
     */
    @Override
    public UnifiedGroupPolicyVO getGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        return getGroupPolicy(group, ugPolicyEnum);
    }

    /**
     * Reads the stored policy whatever its enabled flag is. A group value object whose status is
     * marked for removal is rejected with UG101, just as a missing one is.
     */
    @Override
    public UnifiedGroupPolicyVO getGroupPolicyFromDB(UnifiedGroupVO group, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
        if (!IAMUtil.isValid(group) || UnifiedGroupUtil.isGroupMarkedForRemoval(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!IAMUtil.isValid(ugPolicyEnum)) {
            throw new IAMException(IAMErrorCode.UGPLCY2);
        }

        Accounts.UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
        UnifiedGroupPolicy groupPolicyFromDB = RestProtoUtil.GET(policyURI);
        return ProtoToZliteUtil.toUnifiedGroupPolicyVO(groupPolicyFromDB);
    }

    /**
     * Returns the effective policy: the stored one when it exists and is enabled, otherwise a
     * value object built from the enum's own policy name and default value, with enabled set to 1.
     * For example, if MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP is stored but disabled, callers see
     * the enum default, not the stored value.
     */
    @Override
    public UnifiedGroupPolicyVO getGroupPolicy(UnifiedGroupVO group, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
        UnifiedGroupPolicyVO groupPolicyFromDB = Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum);
        if (IAMUtil.isValid(groupPolicyFromDB) && groupPolicyFromDB.isEnabled()) {
            return groupPolicyFromDB;
        }
        return ProtoToZliteUtil.toUnifiedGroupPolicyVO(ugPolicyEnum.getPolicyName(), ugPolicyEnum.getValue(), 1);
    }

    // Smart Groups
    public String createSmartIAMGroup(String zoid, String superAdmin, String name, String description, boolean syncStatus, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException {
    	
    	// validations
        User currentUser = IAMUtil.getCurrentUser();
        // createSmartIAMGroup needs a current user (U101). That user is also the fallback super
        // admin when superAdmin does not resolve.
        if (!IAMUtil.isValid(currentUser)){
            throw new IAMException(IAMErrorCode.U101);
        }

        // The name is required and may have at most 100 characters. The description is optional
        // but limited to 200 characters when present. These are the same limits the plain update
        // methods use.
        if (!IAMUtil.isValid(name)) {
            throw new IAMException(IAMErrorCode.UG105);
        }
        if (name.length() > 100) {
            throw new IAMException(IAMErrorCode.UG112);
        }
        if (IAMUtil.isValid(description) && description.length() > 200) {
            throw new IAMException(IAMErrorCode.UG109);
        }

        // The calling service id becomes the group's source service, so creation fails with S101
        // when there is no current service.
        if (!IAMUtil.isValid(IAMProxy.getCurrentServiceId())) {
            throw new IAMException(IAMErrorCode.S101);
        }

        // If superAdmin does not resolve to a user, the current user takes the role instead of the
        // call failing. Whichever user is chosen must be active and confirmed (UGM107).
        User superAdminUser = Util.USERAPI.getUserFromZUID(superAdmin);
        if(!IAMUtil.isValid(superAdminUser)) {
            superAdminUser = currentUser;
        }            
        if (!superAdminUser.isActive() || !superAdminUser.isConfirmed()) {
            throw new IAMException(IAMErrorCode.UGM107);
        }

        // At least one formula-role mapping is required (UGSG103), and the count may not exceed
        // the org policy's maximum. With a maximum of 5, six mappings fail with UGSG122 before
        // anything is written.
        if(!IAMUtil.isValidCollection(roleAndSmartFormulaProtoMappers)) {
            throw new IAMException(IAMErrorCode.UGSG103);
        }

        if(roleAndSmartFormulaProtoMappers.size() > Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getMaxAllowedSmartFormulaeInASmartGroup()) {
            throw new IAMException(IAMErrorCode.UGSG122);
        }

        // validation of smart formula and role mapper Proto before insertion into the smart group
        int maxComponentsCount = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getMaxAllowedAttributesForASmartFormula();
        // Every mapping is validated as a POST before the transaction starts, so a bad formula
        // stops the call before the group is created.
        for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers) {
            UnifiedGroupUtil.validateSmartGroupFormulaRoleMapperProto(sfAndRoleMapper, maxComponentsCount, SmartGroupFormulaChangeType.POST);
        }

        try {
        	// The group insert and all formula inserts share one transaction; the catch below
        	// rolls it back for failures before the commit.
        	AccountsTransaction.beginNewTransaction();

	        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid);
            groupURI.addAttribute("exclude.group.super.admin.validation", true);
            // The new group is always an IAMGROUP with PRIVATE exposure. syncStatus is stored as 1
            // or 0 in isServiceSyncEnabled.
            AccountsProto.Account.UnifiedGroup.Builder groupBuilder = UnifiedGroup.newBuilder().setGroupType(UnifiedGroupType.IAMGROUP.getValue()).setSuperAdminZuid(superAdminUser.getZuid()).setGroupName(name).setGroupDescription(description).setGroupExposure(UnifiedGroupExposure.PRIVATE.getValue()).setSourceService(IAMProxy.getCurrentServiceId()).setIsServiceSyncEnabled(syncStatus ? 1 : 0);
            // The smart-group type set here is the value that getAllIAMSmartGroupsInTheOrg filters
            // on.
            groupBuilder.setSmartGroupType(UnifiedSmartGroup.SMART_IAM_GROUP.getSmartGroupStatus());
            groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);        
            // creation of the group with formula enabled
            String zgid = RestProtoUtil.POST(groupURI, groupBuilder.build()).getResourceInstance();

            // insert the smart formulae with the role mapped against each formula
            Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(zoid, zgid);
            // Each formula is serialized to bytes and stored with its role. The role is mapped
            // between the two enums by constant name, so both enums must use the same names. The
            // formula's source service is the IAM service, while the group's source service is the
            // caller's.
            for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers) {
                byte[] serializedSmartFormulaProto = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());
                AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula smartFormulaBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula.newBuilder().setMemberRole(UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue()).setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto)).setSourceService(Util.SERVICEAPI.getService(Util.getIAMServiceName()).getServiceId()).setFormulaName(sfAndRoleMapper.getSmartFormulaName()).build();
                smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                RestProtoUtil.POST(smartFormulaURI, smartFormulaBuilder);
            }

	    	// The commit comes before the sync task, so a failed sync cannot undo the group or its
	    	// formulae.
	    	AccountsTransaction.commitTransaction();
            
            // With the default value "false" for unified.smart.groups.art.testing, the sync task
            // is queued on its executor and this call does not wait for it. Any other value runs
            // the task in this thread. A failure in either path becomes UGSG115.
            try{
                SyncExistingOrgUsersToSmartGroup bgTask = new SyncExistingOrgUsersToSmartGroup(zoid, zgid);
                if("false".equals(AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false"))) {
                    TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SyncExistingOrgUsersToSmartGroupExecutor).submitTask(bgTask);
                } else {
                    bgTask.runTask();
                }
            } catch(Exception e) {
                throw new IAMException(IAMErrorCode.UGSG115, e.getMessage());
            }

            return zgid;
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while Creating smart group.");
            // Within this try, UGSG115 is raised only after the commit, so it skips the rollback:
            // the caller gets an error even though the group and its formulae already exist.
            if(e.getErrorCodeObj() != IAMErrorCode.UGSG115) {
            	AccountsTransaction.rollbackTransaction();
            }
            throw e;
        }
    }

    /**
     * Applies a batch of formula changes, each tagged POST, PUT or DELETE, to an unlocked smart
     * IAM group, and returns the group's formulae as they are afterwards. All changes are
     * validated and counted first, then written in one transaction, and then a member sync starts
     * just as in createSmartIAMGroup.
     */
    public List<UnifiedGroupSmartFormulaVO> updateSmartIAMGroupFormualae(String zgid, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException {
    	
    	// validations
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        // The checks are chained: an unknown group gives UG101, a group that is not a smart IAM
        // group gives UGSG130, and a locked smart group gives UGSG101.
        if(!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        } else if(!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG130);
        } else if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }

        if(!IAMUtil.isValidCollection(roleAndSmartFormulaProtoMappers)) {
            throw new IAMException(IAMErrorCode.UGSG103);
        }

        List<UnifiedGroupSmartFormulaVO> existingSmartFormulaeInTheGroup = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);

        // A group with no formulae is rejected with UGSG129, so this method cannot add a group's
        // first formula.
        if(!IAMUtil.isValidCollection(existingSmartFormulaeInTheGroup)) {
            throw new IAMException(IAMErrorCode.UGSG129);
        }

        int noOfPost = 0, noOfDelete = 0;

        // validation of smart formula and role mapper Proto before insertion into the smart group
        int maxComponentsCount = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID())).getMaxAllowedAttributesForASmartFormula();
        for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers) {
            UnifiedGroupUtil.validateSmartGroupFormulaRoleMapperProto(sfAndRoleMapper, maxComponentsCount, null);
            String formulaChangeType = sfAndRoleMapper.getSmartFormulaChangeType().name();

            // A PUT or DELETE must name a ZGSFID that is already in the group (UGSG117); POST
            // entries carry no id to check.
            if(formulaChangeType.equals(SmartGroupFormulaChangeType.PUT.name()) || formulaChangeType.equals(SmartGroupFormulaChangeType.DELETE.name())) {
                boolean isPresent = existingSmartFormulaeInTheGroup.stream().anyMatch(smartFormulae -> smartFormulae.getZGSFID().equals(sfAndRoleMapper.getSmartFormulaId()));
                if(!isPresent) {
                    throw new IAMException(IAMErrorCode.UGSG117);
                }
            }
            // Only POST and DELETE change the formula count; a PUT replaces a formula in place.
            if(formulaChangeType.equals(SmartGroupFormulaChangeType.POST.name())) {
                noOfPost++;
            } else if(formulaChangeType.equals(SmartGroupFormulaChangeType.DELETE.name())) {
                noOfDelete++;
            }
        }
        // check for maximum formula limits and noOfPost, noOfDelete logic
        int maxSmartFormulaeForAGroup = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID())).getMaxAllowedSmartFormulaeInASmartGroup();
        // The batch is allowed when the current count is within the org maximum and the resulting
        // count (existing + POST − DELETE) is too. For example, with 3 existing formulae and a
        // maximum of 5, three POSTs and one DELETE give 5 and pass, while one more POST would give
        // 6 and fail with UGSG122.
        if(existingSmartFormulaeInTheGroup.size() <= maxSmartFormulaeForAGroup && ((existingSmartFormulaeInTheGroup.size() + noOfPost - noOfDelete) <= maxSmartFormulaeForAGroup)) {
            // A batch that would leave no formulae fails with UGSG107; for example, 1 existing
            // formula and 1 DELETE give 0.
            if(existingSmartFormulaeInTheGroup.size() + noOfPost - noOfDelete <= 0) {
                throw new IAMException(IAMErrorCode.UGSG107);
            }
            try {
            	AccountsTransaction.beginNewTransaction();
            	
	        	for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers) {
                    switch(SmartGroupFormulaChangeType.getChangeTypeEnum(sfAndRoleMapper.getSmartFormulaChangeType().name())) {
                        // Same insert as in createSmartIAMGroup. No ZGSFID is set here, unlike in
                        // the PUT branch.
                        case POST: Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid);
                                byte[] serializedSmartFormulaProto = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());
                                AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula smartFormulaBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula.newBuilder().setMemberRole(UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue()).setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto)).setSourceService(Util.SERVICEAPI.getService(Util.getIAMServiceName()).getServiceId()).setFormulaName(sfAndRoleMapper.getSmartFormulaName()).build();
                                smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                                RestProtoUtil.POST(smartFormulaURI, smartFormulaBuilder);
                                break;
                        // The stored formula is read before the delete because its created time
                        // and added-by are copied into the replacement row.
                        case PUT: UnifiedGroupSmartFormulaVO smartFormulaFromDB = Util.unifiedGroupAPI.getSmartFormula(zgid, sfAndRoleMapper.getSmartFormulaId());
                                // PUT as datastore DELETE and POST in single transaction
                                Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI1 = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid, sfAndRoleMapper.getSmartFormulaId());
                                byte[] serializedSmartFormulaProto1 = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());
                                smartFormulaURI1.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                                // The PUT is done as a delete followed by an insert. The re-insert
                                // carries the original ZGSFID through setZgsfid, together with the
                                // skip.zgsfid.generation attribute, so the formula keeps the id
                                // that callers use for it.
                                RestProtoUtil.DELETE(smartFormulaURI1);
                                Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI2 = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid);
                                smartFormulaURI2.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                                smartFormulaURI2.addHeader("X-User-Migration-Mode", "true");
                                smartFormulaURI2.addAttribute("exclude.modifiedtime.change", "true");
                                smartFormulaURI2.addAttribute("skip.zgsfid.generation", true);
                                // Created time and added-by come from the old row. Modified time
                                // is set to now, and modified-by is the current user.
                                AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula smartFormulaBuilder1 = AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula.newBuilder().setFormulaName(sfAndRoleMapper.getSmartFormulaName()).setMemberRole(UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue()).setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto1)).setSourceService(Util.SERVICEAPI.getService(Util.getIAMServiceName()).getServiceId()).setCreatedTime(smartFormulaFromDB.getCreatedTime()).setModifiedTime(System.currentTimeMillis()).setAddedBy(smartFormulaFromDB.getAddedBy()).setModifiedBy(IAMUtil.getCurrentUser().getZuid()).setZgsfid(Long.valueOf(sfAndRoleMapper.getSmartFormulaId())).build();
                                RestProtoUtil.POST(smartFormulaURI2, smartFormulaBuilder1);
                                break;
                        case DELETE: Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI3 = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid, sfAndRoleMapper.getSmartFormulaId());
                                RestProtoUtil.DELETE(smartFormulaURI3);
                                break;
                        // A change type other than POST, PUT or DELETE writes nothing.
                        default:
                                break;
                    }
	        	}
                
                AccountsTransaction.commitTransaction();
                
                // Same post-commit sync as in createSmartIAMGroup, keyed by the group's ZAID.
                try{
                    SyncExistingOrgUsersToSmartGroup bgTask = new SyncExistingOrgUsersToSmartGroup(group.getZAID(), zgid);
                    if("false".equals(AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false"))) {
                        TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SyncExistingOrgUsersToSmartGroupExecutor).submitTask(bgTask);
                    } else {
                        bgTask.runTask();
                    }
                } catch(Exception e) {
                    throw new IAMException(IAMErrorCode.UGSG115, e.getMessage());
                }
                // The list is read again after the commit so it reflects the applied batch. When
                // the sync was queued, it may still be running when this returns.
                return Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);
            } catch(IAMException e) {
                LOGGER.log(Level.SEVERE, "Exception while Smart Group Formula updation.");
                // Same rollback rule as in createSmartIAMGroup: only failures before the commit
                // are rolled back.
                if(e.getErrorCodeObj() != IAMErrorCode.UGSG115) {
                	AccountsTransaction.rollbackTransaction();
                }
                throw e;
            }
        } else { 
            // Reached when either the current count or the resulting count exceeds the org
            // maximum. So a group that already holds more formulae than the maximum cannot be
            // changed here at all, not even by a batch made only of deletes.
            throw new IAMException(IAMErrorCode.UGSG122);
        }
    }

    /**
     * Adds one user as a manual member of an active, unlocked smart IAM group. SUPERADMIN cannot
     * be granted this way (UGM109).
     */
    public boolean addUserToSmartGroup(String zgid, String zuid, UnifiedGroupMemberRole memberRole) throws IAMException {

        if(!IAMUtil.isValid(memberRole) || memberRole == UnifiedGroupMemberRole.SUPERADMIN ){
            throw new IAMException(IAMErrorCode.UGM109);
        }

        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }else if (!group.isActive()) {
            throw new IAMException(IAMErrorCode.UG104);
        } else if (!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }

        // Manual additions are refused only when the effective
        // MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP value is anything other than the text "true".
        // Because getGroupPolicy falls back to the enum default, that default decides for groups
        // with no enabled stored policy.
        UnifiedGroupPolicyVO manualMembersAdditionPolicy = Util.unifiedGroupAPI.getGroupPolicy(zgid, UnifiedGroupPolicies.MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP);
        if(IAMUtil.isValid(manualMembersAdditionPolicy) && !"true".equals(manualMembersAdditionPolicy.getPolicyValue())) {
            throw new IAMException(IAMErrorCode.UGSG123);
        }

        User user = Util.USERAPI.getUserFromZUID(zuid);
        if(!IAMUtil.isValid(user)) {
            throw new IAMException(IAMErrorCode.U101);
        } else if (user.isGroup()) {
            throw new IAMException(IAMErrorCode.UGM110);
        }

        // A user from another org can join only as VIEWER. A user with the same ZAID may take any
        // role except SUPERADMIN; a user with a different ZAID and any role other than VIEWER
        // fails with UGM111.
        if(!(user.getZaid().equals(group.getZAID())) && memberRole != UnifiedGroupMemberRole.VIEWER){
            throw new IAMException(IAMErrorCode.UGM111);
        }
        
        // The insert itself, and the boolean returned, come from
        // UnifiedGroupUtil.addUserManuallyToSmartGroup.
        return UnifiedGroupUtil.addUserManuallyToSmartGroup(group, user, memberRole);
        
    }

    /**
     * Bulk form of addUserToSmartGroup. The group and policy checks run once up front, but
     * problems with single users are collected instead of thrown. Returns the ZUIDs that could not
     * be added, or null when the array is empty or every user was added; for [a, b, c] where b is
     * unknown, the result is [b].
     */
    public List<String> addUsersToSmartGroup(String zgid, String[] zuids, UnifiedGroupMemberRole memberRole) throws IAMException {

        if(!IAMUtil.isValid(memberRole) || memberRole == UnifiedGroupMemberRole.SUPERADMIN ){
            throw new IAMException(IAMErrorCode.UGM109);
        }
    	
        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }else if (!group.isActive()) {
            throw new IAMException(IAMErrorCode.UG104);
        } else if (!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }

        UnifiedGroupPolicyVO manualMembersAdditionPolicy = Util.unifiedGroupAPI.getGroupPolicy(zgid, UnifiedGroupPolicies.MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP);
        if(IAMUtil.isValid(manualMembersAdditionPolicy) && !"true".equals(manualMembersAdditionPolicy.getPolicyValue())) {
            throw new IAMException(IAMErrorCode.UGSG123);
        }
        
        if(IAMUtil.isValidArray(zuids)) {
        	List<String> failedUsers = new ArrayList<>();
            for (String zuid : zuids) {
                User user = Util.USERAPI.getUserFromZUID(zuid);
                // Combines the single-user checks into one condition: the user exists, is not a
                // group, and is in the group's org unless the role is VIEWER.
                if(IAMUtil.isValid(user) && !user.isGroup() && (user.getZaid().equals(group.getZAID()) || memberRole == UnifiedGroupMemberRole.VIEWER)) {
                    try {
                        if(!UnifiedGroupUtil.addUserManuallyToSmartGroup(group, user, memberRole)) {
                        	failedUsers.add(zuid);
                        }
                    } catch (Exception e) {
                        failedUsers.add(zuid);
                    }
                }
                else {
                	failedUsers.add(zuid);
                }
            }
            if (IAMUtil.isValidCollection(failedUsers)) {
            	return failedUsers;
            }
        }
        return null;
    }

    /**
     * Sets any group status except MARKED_FOR_REMOVAL, which only deleteSmartGroup sets (UG106).
     * There is no isActive check, so an inactive group can be switched back.
     */
    public boolean updateSmartGroupStatus(String zgid, UnifiedGroupStatus  groupStatus) throws IAMException {

        if (!IAMUtil.isValid(groupStatus) || groupStatus == UnifiedGroupStatus.MARKED_FOR_REMOVAL) {
            throw new IAMException(IAMErrorCode.UG106);
        }

        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        } else if (!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }
        
        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
        // exclude.group.status.check is also sent by deleteSmartGroup, the other method here that
        // writes the group status.
        groupURI.addAttribute("exclude.group.status.check", true);
        groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        AccountsProto.Account.UnifiedGroup.Builder groupBuilder = UnifiedGroup.newBuilder().setGroupStatus(groupStatus.getValue());
        RestProtoUtil.PUT(groupURI, groupBuilder.build());
        return true;
    }
    
    /**
     * Changes only the exposure of an active, unlocked smart IAM group. A null exposure is
     * reported as UG105, the code the name and description setters use for blank input.
     */
    @Override
    public boolean updateSmartGroupExposure(String zgid, UnifiedGroupExposure groupExposure) throws IAMException {
        if (!IAMUtil.isValid(groupExposure)) {
            throw new IAMException(IAMErrorCode.UG105);
        }
        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        } else if(!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if (!group.isActive()) {
            throw new IAMException(IAMErrorCode.UG104);
        } else if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }
        
        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
        groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        AccountsProto.Account.UnifiedGroup.Builder groupBuilder = UnifiedGroup.newBuilder().setGroupExposure(groupExposure.getValue());
        RestProtoUtil.PUT(groupURI, groupBuilder.build());
        return true;
    }
    
    /**
     * Changes the role of a manually added, ACTIVE member and returns false when the user is not
     * an active member. Smartly added members (UGSG118), external users (UGM113) and the super
     * admin (UGM102) cannot be changed here, and SUPERADMIN cannot be assigned (UGM109).
     */
    public boolean updateManuallyAddedSmartGroupMemberRole(String zgid, String zuid, UnifiedGroupMemberRole memberRole) throws IAMException {
        
        if (!IAMUtil.isValid(memberRole) || memberRole == UnifiedGroupMemberRole.SUPERADMIN) {
            throw new IAMException(IAMErrorCode.UGM109);
        }
        
        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        } else if (!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }
        
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if (!IAMUtil.isValid(user)) {
            throw new IAMException(IAMErrorCode.U101);
        }
        
        if (!group.isActive()) {
            throw new IAMException(IAMErrorCode.UG104);
        }
        
        // getGroupMember sees only ACTIVE memberships, so an inactive manual member makes this
        // return false; the status method below can reactivate such a member first.
        UnifiedGroupMemberVO groupMember = getGroupMember(zgid, zuid);
        
        if(IAMUtil.isValid(groupMember)) {
            if(groupMember.isSmartlyAddedMember()) {
                throw new IAMException(IAMErrorCode.UGSG118);
            } else if(groupMember.isExternalUser()) {
                throw new IAMException(IAMErrorCode.UGM113);
            } else if (groupMember.getMemberRole() == UnifiedGroupMemberRole.SUPERADMIN) {
                throw new IAMException(IAMErrorCode.UGM102);
            } else {
                Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", zuid);
                groupMemberURI.addAttribute("exclude.group.super.admin.validation", true);
                groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = UnifiedGroupMember.newBuilder().setMemberRole(memberRole.getValue()).build();
                RestProtoUtil.PUT(groupMemberURI, groupMemberBuilder);
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the status of a manually added member to anything except MARKED_FOR_REMOVAL (UGM115).
     * The member is found with getGroupMemberIrrespectiveOfStatus, so inactive members can be
     * reactivated. Returns false when no such membership exists.
     */
    public boolean updateManuallyAddedSmartGroupMemberStatus(String zgid, String zuid, UnifiedGroupMemberStatus memberStatus) throws IAMException {

        if (!IAMUtil.isValid(memberStatus) || memberStatus == UnifiedGroupMemberStatus.MARKED_FOR_REMOVAL) {
            throw new IAMException(IAMErrorCode.UGM115);
        }

        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        } else if (!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }
        
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if (!IAMUtil.isValid(user)) {
            throw new IAMException(IAMErrorCode.U101);
        }
        if (!group.isActive()) {
            throw new IAMException(IAMErrorCode.UG104);
        }
        
        UnifiedGroupMemberVO groupMember = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, zuid);
        
        if(IAMUtil.isValid(groupMember)) {
            if (groupMember.isSmartlyAddedMember()) {
                throw new IAMException(IAMErrorCode.UGSG118);
            } else {
                Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", zuid);
                groupMemberURI.addAttribute("exclude.group.member.status.validation", true);
                groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = UnifiedGroupMember.newBuilder().setMemberStatus(memberStatus.getValue()).build();
                RestProtoUtil.PUT(groupMemberURI, groupMemberBuilder);
                return true;
            }
        }

        return false;
    }

    /**
     * Soft-deletes the group by setting its status to MARKED_FOR_REMOVAL. After that, getGroup's
     * criterion hides the group, so later calls with this zgid fail with UG101. No isActive check
     * applies.
     */
    public boolean deleteSmartGroup(String zgid) throws IAMException {

        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        } else if (!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }

        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), group.getZGID());
        groupURI.addAttribute("exclude.group.status.check", true);
        groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        RestProtoUtil.PUT(groupURI, UnifiedGroup.newBuilder().setGroupStatus(UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue()).build());
        return true;
    }

    /**
     * Only the group checks run here. The member check and the removal itself are done by
     * UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember, and its boolean is returned.
     */
    public boolean deleteManuallyAddedSmartGroupMember(String zgid, String zuid) throws IAMException {

        UnifiedGroupVO group = getGroup(zgid);
        if(group == null) {
            throw new IAMException(IAMErrorCode.UG101);
        } else if (!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }

        return UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, zuid);
    }

    /**
     * Collects failures per user, as addUsersToSmartGroup does. Returns the ZUIDs whose removal
     * returned false or threw, or null when none failed or the array was empty.
     */
    public List<String> deleteManuallyAddedSmartGroupmembers(String zgid, String[] zuids) throws IAMException {
        UnifiedGroupVO group = getGroup(zgid);
        if(group == null) {
            throw new IAMException(IAMErrorCode.UG101);
        } else if (!group.isSmartIAMGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        } else if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
            throw new IAMException(IAMErrorCode.UGSG101);
        }
        if (IAMUtil.isValidArray(zuids)) {
        	List<String> failedUsers = new ArrayList<>();
            for(String zuid : zuids) {
                try{
                    if(!UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, zuid)) {
                    	failedUsers.add(zuid);
                    }
                } catch(Exception e) {
                    failedUsers.add(zuid);
                }
            }
            if (IAMUtil.isValidCollection(failedUsers)) {
            	return failedUsers;
            }
        }
        return null;
    }

    /**
     * Hands a smart group's super-admin role to another user through a fixed order of REST writes.
     * First any membership row the new super admin already has is cleared, and the new super admin
     * is inserted into MANUAL_MEMBERS_REALM. Then the old super admin's row is deleted and may be
     * added again. Last, the group's superAdminZuid is pointed at the new user.
     */
    @Override
    public boolean updateSmartGroupSuperAdmin(String zgid, String newSuperAdminZUID, UnifiedGroupMemberRole existingSuperAdminsNewRole) throws IAMException {

        // existingSuperAdminsNewRole may be null, which means no explicit role for the outgoing
        // super admin. SUPERADMIN itself is refused (UGM116).
        if (IAMUtil.isValid(existingSuperAdminsNewRole)) {
            if (existingSuperAdminsNewRole == UnifiedGroupMemberRole.SUPERADMIN) {
                throw new IAMException(IAMErrorCode.UGM116);
            }
        }

        // The new super admin must be a valid, active, confirmed user (UGM104, UGM107). The user
        // lookup runs before the id format is checked.
        User newSuperAdminUser = Util.USERAPI.getUserFromZUID(newSuperAdminZUID);
        if (!IAMUtil.isValidZid(newSuperAdminZUID) || !IAMUtil.isValid(newSuperAdminUser)) {
            throw new IAMException(IAMErrorCode.UGM104);
        } else if (!newSuperAdminUser.isActive() || !newSuperAdminUser.isConfirmed()) {
            throw new IAMException(IAMErrorCode.UGM107);
        }

        UnifiedGroupVO group = getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            // Only isSmartGroup is required here, not isSmartIAMGroup, and there is no lock check.
            // Passing the current super admin as the new one fails with UGM117.
            throw new IAMException(IAMErrorCode.UG101);
        }  else if (!group.isSmartGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        }else if (group.getSuperAdmin().equals(newSuperAdminZUID)) {
            throw new IAMException(IAMErrorCode.UGM117);
        }
        
        // This lookup skips rows marked for removal, so an invalid result can still mean such a
        // row exists. The branch below fetches it with no criteria.
        UnifiedGroupMemberVO newSuperAdminsGroupMemberObject = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, newSuperAdminZUID);

        // The manual realm is resolved up front because the inserts below that target the manual
        // realm address it by its ZGRID.
        UnifiedGroupRealmVO manualMembersRealm = Util.unifiedGroupAPI.getGroupRealm(group, "MANUAL_MEMBERS_REALM");

        if (!IAMUtil.isValid(newSuperAdminsGroupMemberObject)) {        		        
          // new SuperAdmin may still have a member entry marked for removal - delete it
            Accounts.UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", newSuperAdminZUID);
            UnifiedGroupMember existingGroupMember = RestProtoUtil.GET(existingGroupMemberURI);
            
            // A leftover row marked for removal is deleted before a new row is inserted for the
            // same ZUID.
            if(IAMUtil.isValid(existingGroupMember) && UnifiedGroupUtil.isGroupMemberMarkedForRemoval(existingGroupMember)) {
            	existingGroupMemberURI.addAttribute("exclude.group.member.status.validation", true);
            	existingGroupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                RestProtoUtil.DELETE(existingGroupMemberURI);
            }
        } else {            
            // delete the group member doc - smartly added or manually
            Accounts.UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", newSuperAdminZUID);
            // Any live row, whether added smartly or manually, is removed, so that the SUPERADMIN
            // row inserted next takes its place.
            existingGroupMemberURI.addAttribute("exclude.group.super.admin.validation", true);
            existingGroupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
            RestProtoUtil.DELETE(existingGroupMemberURI);
        }

        //newSuperAdmin insertion into the manual members realm.
        Accounts.UnifiedGroupMemberURI newSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, manualMembersRealm.getZGRID());
        newSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        newSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
        // The new row is an ACTIVE, MEMBER-type entry with role SUPERADMIN, and it copies the
        // user's full name and display name.
        AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder newSuperAdminBuilder = UnifiedGroupMember.newBuilder().setZuid(newSuperAdminZUID).setMemberStatus(UnifiedGroupMemberStatus.ACTIVE.getValue()).setMemberRole(UnifiedGroupMemberRole.SUPERADMIN.getValue()).setMemberType(UnifiedGroupMemberType.MEMBER.getValue()).setFullName(newSuperAdminUser.getFullName()).setDisplayName(newSuperAdminUser.getDisplayName());
        RestProtoUtil.POST(newSuperAdminURI, newSuperAdminBuilder.build());
        
        // Read here for the names used if the outgoing super admin is added back.
        User currentSuperAdminUser = Util.USERAPI.getUserFromZUID(group.getSuperAdmin());
                
        // existing SuperAdmin - delete the group member doc.
        Accounts.UnifiedGroupMemberURI currentSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", group.getSuperAdmin());
        currentSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
        currentSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        // The outgoing super admin's row is always removed; whether a new one is added depends on
        // existingSuperAdminsNewRole.
        RestProtoUtil.DELETE(currentSuperAdminURI);
        
        // With an explicit role, the outgoing super admin is added back as an ACTIVE manual member
        // with that role.
        if(IAMUtil.isValid(existingSuperAdminsNewRole)) {
                // insert the group member doc as specified by the caller into the manual members realm
            	currentSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, manualMembersRealm.getZGRID());
                
                AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(group.getSuperAdmin()).setMemberStatus(UnifiedGroupMemberStatus.ACTIVE.getValue()).setMemberRole(existingSuperAdminsNewRole.getValue()).setMemberType(UnifiedGroupMemberType.MEMBER.getValue()).setFullName(currentSuperAdminUser.getFullName()).setDisplayName(currentSuperAdminUser.getDisplayName());
                currentSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
                currentSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                RestProtoUtil.POST(currentSuperAdminURI, groupMemberBuilder.build());
        } else {
                // check if currentSuperAdmin is eligible by his attribs to be part of the group
                // if he is, add him.
                // else, dont insert his group member entry.
                
                UnifiedGroupSmartFormulaVO matchingSmartFormula = UnifiedGroupUtil.checkIfUserMatchesGroupsSmartFormula(currentSuperAdminUser, group);
                // Without a role, the outgoing super admin comes back only as a smart member. If
                // one of the group's formulae matches the user, the row goes into DEFAULTREALM
                // with that formula's role; otherwise the user leaves the group.
                if(IAMUtil.isValid(matchingSmartFormula)) {
                    UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group, "DEFAULTREALM");
                    currentSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, defaultRealm.getZGRID());
                    
                    // Added-by is the formula's last modifier when one is set, otherwise its
                    // creator.
                    String membersAddedBy = IAMUtil.isValid(matchingSmartFormula.getModifiedBy()) ? matchingSmartFormula.getModifiedBy() : matchingSmartFormula.getAddedBy();
                    
                    AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(group.getSuperAdmin()).setMemberStatus(UnifiedGroupMemberStatus.ACTIVE.getValue()).setMemberRole(matchingSmartFormula.getMemberRole()).setMemberType(UnifiedGroupMemberType.MEMBER.getValue()).setFullName(currentSuperAdminUser.getFullName()).setDisplayName(currentSuperAdminUser.getDisplayName()).setAddedBy(membersAddedBy);
                    currentSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
                    currentSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
                    currentSuperAdminURI.addHeader("X-User-Migration-Mode", "true");
                    RestProtoUtil.POST(currentSuperAdminURI, groupMemberBuilder.build());
                }
        }
                
        // The group record is switched last, after the membership rows have been written.
        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
        groupURI.addAttribute("exclude.group.super.admin.validation", true);
        groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        AccountsProto.Account.UnifiedGroup.Builder groupBuilder = UnifiedGroup.newBuilder().setSuperAdminZuid(newSuperAdminZUID);
        RestProtoUtil.PUT(groupURI, groupBuilder.build());
        return true;
    }

    /**
     * Returns every SMART_IAM_GROUP group of the org in one unpaged call. The smart-group type is
     * the only criterion, so unlike the other list queries here, groups marked for removal are not
     * filtered out.
     */
    @Override
    public List<UnifiedGroupVO> getAllIAMSmartGroupsInTheOrg(String zaid) throws IAMException {
        if (!(IAMUtil.isValidZid(zaid) && Util.ORGAPI.getOrg(Util.getLong(zaid)) != null)) {
            throw new IAMException(IAMErrorCode.O101);
        }
        
        Accounts.UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zaid).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE, UnifiedSmartGroup.SMART_IAM_GROUP.getSmartGroupStatus()))
                    .build();
        UnifiedGroup[] groupsProto = RestProtoUtil.getAllMessages(groupsURI);
        return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProto);
    }
        
    /**
     * Renders a formula message as JSON text with JsonFormat.printToString. Returns null when the
     * group cannot be loaded, when the formula is missing, or when printing fails, which is logged
     * as a warning. The zgid serves only as an existence check; the formula is not looked up from
     * it.
     */
    public String convertSmartFormulaJSON(String zgid, SmartGroupFormula smartFormulaProto) throws IAMException {
    
        if (!IAMUtil.isValid(Util.unifiedGroupAPI.getGroup(zgid))) {
            return null;
        }
        
        if (!IAMUtil.isValid(smartFormulaProto) ) {
            return null;
        }
        
        try {
            String smartFormula = JsonFormat.printToString(smartFormulaProto);
            return smartFormula;
        } catch (Exception e) {
        	LOGGER.log(Level.WARNING, "Error while converting SmartFormula Byte Array to JSON.",e);
            return null;
        }
    }
    
    /**
     * Reads one formula by ZGSFID from a smart group: an unknown group gives UG101, a non-smart
     * group UGSG105, and a blank id UGSG128. updateSmartIAMGroupFormualae uses it to keep a
     * formula's created time and author across a PUT.
     */
    @Override
    public UnifiedGroupSmartFormulaVO getSmartFormula(String zgid, String zgsfid) throws IAMException {

    	UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
    	if(!IAMUtil.isValid(group)) {
    		throw new IAMException(IAMErrorCode.UG101);
    	}
    	
    	if(!group.isSmartGroup()) {
    		throw new IAMException(IAMErrorCode.UGSG105);
    	}
    	
    	if(!IAMUtil.isValid(zgsfid)) {
    		throw new IAMException(IAMErrorCode.UGSG128);
    	}
    	
        Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid, zgsfid);
        return ProtoToZliteUtil.toUnifiedSmartGroupFormulaVO(RestProtoUtil.GET(smartFormulaURI));
    }
    
    /**
     * The overload that takes a zgid adds the smart-group check, then delegates through the shared
     * API to the overload that takes a group.
     */
    @Override
    public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(String zgid) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }
        
        if (!group.isSmartGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        }
        
        return Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);
    }
    
    /**
     * Fetches all formulae, unpaged, with RestProtoUtil.GETS. It checks only that the group is
     * valid, not that it is a smart group. updateSmartIAMGroupFormualae calls it twice, once to
     * validate the batch and once to return the result.
     */
    @Override
    public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(UnifiedGroupVO group) throws IAMException {

        if (!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }

        Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@");
        return ProtoToZliteUtil.toUnifiedSmartGroupFormulaeVO(RestProtoUtil.GETS(smartFormulaURI));
    }

    /**
     * Manual members are those in the realm named MANUAL_MEMBERS_REALM. Returns one page of the
     * ACTIVE ones, or null when the group has no realm of that name.
     */
    public List<UnifiedGroupMemberVO> getManualMembersOfSmartGroup(String zgid, int start, int limit) throws IAMException {

        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if(!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }else if(!group.isSmartGroup()) {
            throw new IAMException(IAMErrorCode.UGSG105);
        }
        
        return Util.unifiedGroupAPI.getMembersInTheRealm(group, "MANUAL_MEMBERS_REALM", start, limit);
    }
       
    /**
     * None of the iterator methods is supported here; each throws UnsupportedOperationException.
     * Callers use the paged list methods instead, such as getAllGroupsInOrg with start and limit.
     */
    public Iterator<UnifiedGroupVO> getOrgGroupsIterator(String zoid) throws IAMException {
    	throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    /**
     * Same parameters as getGroupsByName without start and limit; unsupported here as well.
     */
    public Iterator<UnifiedGroupVO> getGroupsByNameIterator(String zoid, String groupName) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    /**
     * Same parameters as getAllGroupsOfUser without paging; unsupported.
     */
    public Iterator<UnifiedGroupVO> getUserGroupsIterator(String zoid, String zuid) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }
    
    /**
     * Same parameters as getGroupsByNamesContainingPattern without paging; unsupported.
     */
    public Iterator<UnifiedGroupVO> getGroupsByNamePatternIterator(String zoid, String pattern, Criteria.Comparator comparator) throws IAMException {
    	throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }
    
    /**
     * Same parameters as getMembersInTheRealm without paging; unsupported.
     */
    public Iterator<UnifiedGroupMemberVO> getRealmMembersIterator(UnifiedGroupVO group, String realmName) throws IAMException {
    	throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    /**
     * getAllMembersInGroup is the paged method with the same zgid parameter; this one is
     * unsupported.
     */
    public Iterator<UnifiedGroupMemberVO> getGroupMembersIterator(String zgid) throws IAMException {
    	throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    /**
     * Same parameters as getGroupMembersWithRole without paging; unsupported.
     */
    public Iterator<UnifiedGroupMemberVO> getGroupMembersWithRoleIterator(String zgid, UnifiedGroupMemberRole memberRole) throws IAMException {
    	throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }
   
    /**
     * getManualMembersOfSmartGroup is the paged method with the same zgid parameter; this one is
     * unsupported.
     */
    public Iterator<UnifiedGroupMemberVO> getSmartGroupManualMembersIterator(String zgid) throws IAMException {
    	throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }
}
