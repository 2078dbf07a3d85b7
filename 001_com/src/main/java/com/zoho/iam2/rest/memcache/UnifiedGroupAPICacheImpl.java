/*
 * Serves unified-group read calls by forwarding each overridden method to a separately held
 * UnifiedGroupAPIRestProtoImpl and returning its result untouched. Arguments pass through
 * unchanged, nothing is kept between calls in this class, and any IAMException from the delegate
 * reaches the caller as is. Because the class also extends UnifiedGroupAPIRestProtoImpl, methods
 * not overridden here run on this object itself rather than on the delegate, so the two paths
 * share no instance state.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam2.rest.UnifiedGroupAPIRestProtoImpl;
import com.zoho.resource.Criteria;

import java.util.List;

public class UnifiedGroupAPICacheImpl extends UnifiedGroupAPIRestProtoImpl {

    /**
     * Each instance builds its own delegate with the no-argument constructor, and nothing here
     * reassigns it. The overrides call this field rather than super, so inherited state on this
     * object never affects their results.
     */
    private UnifiedGroupAPIRestProtoImpl unifiedGroupRestProto = new UnifiedGroupAPIRestProtoImpl();

    @Override
    public UnifiedGroupVO getGroup(String zgid) throws IAMException {
       // No null or format check on zgid happens at this level, so such input behaves however the
       // delegate handles it.
       return unifiedGroupRestProto.getGroup(zgid);
    }

    @Override
    public List<UnifiedGroupVO> getAllGroupsInOrg(String zoid, int start, int limit) throws IAMException {
        // The start and limit values reach the delegate exactly as given, for example 0 and 50, so
        // only the delegate reads or checks the paging bounds.
        return unifiedGroupRestProto.getAllGroupsInOrg(zoid, start, limit);
    }

    @Override
    public List<UnifiedGroupVO> getGroups(String zoid, String[] zgids) throws IAMException {
        // The same array reference is handed over, so any change the delegate makes to zgids would
        // also be visible to the caller.
        return unifiedGroupRestProto.getGroups(zoid,zgids);
    }

    @Override
    public List<UnifiedGroupVO> getGroupsByName(String zoid, String groupName, int start, int limit) throws IAMException {
       return unifiedGroupRestProto.getGroupsByName(zoid, groupName, start, limit);
    }

    @Override
    public List<UnifiedGroupVO> getAllGroupsOfUser(String zoid, String zuid, int start, int limit) throws IAMException {
        return unifiedGroupRestProto.getAllGroupsOfUser(zoid,zuid, start, limit);
    }

    @Override
    public List<UnifiedGroupVO> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator comparator, int start,int limit) throws IAMException {
        // The comparator decides how pattern is matched against group names and is forwarded
        // together with the paging pair, in the delegate's parameter order.
        return unifiedGroupRestProto.getGroupsByNamesContainingPattern(zoid, pattern, comparator,start, limit);
    }

    @Override
    public boolean isGroupLogoExists(String zgid) throws IAMException {
        return unifiedGroupRestProto.isGroupLogoExists(zgid);
    }

    @Override
    public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo getGroupLogo(String zgid) throws IAMException {
       return unifiedGroupRestProto.getGroupLogo(zgid);
    }

    @Override
    public UnifiedGroupRealmVO getGroupRealm(String zgid, String realmName) throws IAMException {
        return unifiedGroupRestProto.getGroupRealm(zgid,realmName);
    }

    /**
     * Each String and UnifiedGroupVO overload maps to the delegate overload with the same
     * parameter types. The compiler picks it from the argument's static type, so a null literal
     * here needs a cast to choose one.
     */
    @Override
    public UnifiedGroupRealmVO getGroupRealm(UnifiedGroupVO group, String realmName) throws IAMException {
        return unifiedGroupRestProto.getGroupRealm(group, realmName);
    }

    @Override
    public UnifiedGroupMemberVO getGroupMember(String zgid, String zuid) throws IAMException {
       return unifiedGroupRestProto.getGroupMember(zgid,zuid);
    }

    @Override
    public UnifiedGroupMemberVO getGroupMember(UnifiedGroupVO group, String zuid) throws IAMException {
        return unifiedGroupRestProto.getGroupMember(group, zuid);
    }

    @Override
    public List<UnifiedGroupMemberVO> getAllMembersInGroup(String zgid, int start, int limit) throws IAMException {
       return unifiedGroupRestProto.getAllMembersInGroup(zgid, start, limit);
    }

    @Override
    public List<UnifiedGroupMemberVO> getGroupMembers(String zgid, String[] zuids) throws IAMException {
       return unifiedGroupRestProto.getGroupMembers(zgid,zuids);
    }

    @Override
    public List<UnifiedGroupMemberVO> getGroupMembersWithRole(String zgid, AccountsConstants.UnifiedGroupMemberRole memberRole, int start, int limit) throws IAMException {
        // The memberRole enum value is forwarded as is, and the delegate does any role filtering
        // and paging.
        return unifiedGroupRestProto.getGroupMembersWithRole(zgid,memberRole,start,limit);
    }

    @Override
    public UnifiedGroupMemberVO getGroupMemberIrrespectiveOfStatus(UnifiedGroupVO group, String zuid) throws IAMException {
        return unifiedGroupRestProto.getGroupMemberIrrespectiveOfStatus(group,zuid);
    }

    @Override
    public UnifiedGroupPolicyVO getGroupPolicy(UnifiedGroupVO group, UnifiedGroupPolicyVO.UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
        return unifiedGroupRestProto.getGroupPolicy(group, ugPolicyEnum);
    }

    @Override
    public UnifiedGroupPolicyVO getGroupPolicy(String zgid, UnifiedGroupPolicyVO.UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
        // This overload forwards zgid instead of a loaded group, so any lookup of the group from
        // zgid happens inside the delegate.
        return unifiedGroupRestProto.getGroupPolicy(zgid, ugPolicyEnum);
    }

    @Override
    public UnifiedGroupSmartFormulaVO getSmartFormula(String zgid, String zgsfid) throws IAMException {
        return unifiedGroupRestProto.getSmartFormula(zgid,zgsfid);
    }

    @Override
    public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(String zgid) throws IAMException {
       return unifiedGroupRestProto.getAllSmartFormulaeInTheGroup(zgid);
    }

    @Override
    public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(UnifiedGroupVO group) throws IAMException {
        return unifiedGroupRestProto.getAllSmartFormulaeInTheGroup(group);
    }

    @Override
    public List<UnifiedGroupVO> getAllIAMSmartGroupsInTheOrg(String zaid) throws IAMException {
        // The zaid value is forwarded directly, and this call takes no start or limit, so the size
        // of the returned list is set by the delegate.
        return unifiedGroupRestProto.getAllIAMSmartGroupsInTheOrg(zaid);
    }

    @Override
    public List<UnifiedGroupMemberVO> getMembersInTheRealm(UnifiedGroupVO group, String realmName, int start, int limit) throws IAMException {
       return unifiedGroupRestProto.getMembersInTheRealm(group,realmName,start,limit);
    }

    @Override
    public List<UnifiedGroupMemberVO> getManualMembersOfSmartGroup(String zgid, int start, int limit) throws IAMException {
        // As with the other paged reads, start and limit reach the delegate unchanged, and an
        // empty or null result is returned to the caller as received.
        return unifiedGroupRestProto.getManualMembersOfSmartGroup(zgid, start, limit);
    }

}
