package com.adventnet.iam;

import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaRoleMapper;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import com.adventnet.iam.iterators.VOIterator;

/**
 * Unified groups: their members, realms, policies and smart formulas.
 */
public interface UnifiedGroupAPI extends UnifiedGroupAPIAgentCache {
    boolean deleteGroupMember(String zgid, String zuid) throws IAMException;
    Set<String> deleteGroupMembers(String zgid, Set<String> zuids) throws IAMException;
    String createSmartIAMGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException;
    List<UnifiedGroupSmartFormulaVO> updateSmartIAMGroupFormualae(String zgid, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException;
    boolean addUserToSmartGroup(String zgid, String zuid, AccountsConstants.UnifiedGroupMemberRole memberRole) throws IAMException;
    boolean updateSmartGroupSuperAdmin(String zgid, String newSuperAdminZUID, AccountsConstants.UnifiedGroupMemberRole existingSuperAdminsNewRole) throws IAMException;
    boolean isSmartGroupUnlocked(String zgid) throws IAMException;
    boolean linkSubGroupToMultipleParents(String zaid, String[] parentZGIDs, String childZGID) throws IAMException;
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.UnifiedGroupAPIAgentCache.getAllMembersInGroup")
    Iterator<UnifiedGroupMemberVO> getGroupMembersIterator(String zgid) throws IAMException;
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.UnifiedGroupAPIAgentCache.getManualMembersOfSmartGroup")
    Iterator<UnifiedGroupMemberVO> getSmartGroupManualMembersIterator(String zgid) throws IAMException;
}
