/*
 * Answers unified group read requests (groups, members, realms, policies, properties, smart
 * formulae, logos and sync service settings) by passing each call to a separate
 * UnifiedGroupAPIRestProtoImpl instance held in a field. The class extends that same type, but
 * none of the shown methods call super. Each one forwards its arguments exactly as received and
 * returns the delegate's result, or lets the delegate's IAMException propagate. The shown methods
 * store no results of their own and keep no state beyond the delegate, so the order of calls does
 * not matter here.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPropsVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupSyncServicesVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.iam2.rest.UnifiedGroupAPIRestProtoImpl;
import com.zoho.resource.Criteria;

import java.util.List;

public class UnifiedGroupAPICacheImpl extends UnifiedGroupAPIRestProtoImpl{
	
	/**
	 * The delegate is created once per instance, when the object is built. Every shown method
	 * routes through it rather than through the inherited implementation, so replacing or wrapping
	 * this field changes the behaviour of all of them at once.
	 */
	private UnifiedGroupAPIRestProtoImpl unifiedGroupRestProto = new UnifiedGroupAPIRestProtoImpl();
	
	public UnifiedGroupVO getGroup(String zgid) throws IAMException { 
		return unifiedGroupRestProto.getGroup(zgid);
	}
	
	/**
	 * The start and limit values reach the delegate unchanged. Nothing here checks them for
	 * negative or zero values.
	 */
	public List<UnifiedGroupVO> getAllGroupsInOrg(String zoid, int start, int limit) throws IAMException  {
		return unifiedGroupRestProto.getAllGroupsInOrg(zoid,start,limit);
	}

	/**
	 * The zgids array is forwarded as the same reference, so a null or empty array reaches the
	 * delegate as it is.
	 */
	public List<UnifiedGroupVO> getGroups(String zoid, String[] zgids) throws IAMException {
		return unifiedGroupRestProto.getGroups(zoid,zgids);
	}
	
	public List<UnifiedGroupVO> getGroupsByName(String zoid, String groupName, int start, int limit) throws IAMException  {
		return unifiedGroupRestProto.getGroupsByName(zoid, groupName, start, limit);
	}
	
	public List<UnifiedGroupVO> getAllGroupsOfUser(String zoid, String zuids, int start, int limit) throws IAMException  {
		return unifiedGroupRestProto.getAllGroupsOfUser(zoid, zuids, start, limit);
	}
	
	/**
	 * The first parameter is named zaid here rather than zoid. It is passed through as it is,
	 * together with the comparator and the paging values.
	 */
	public List<UnifiedGroupVO> getGroupsByNamesContainingPattern(String zaid, String pattern, Criteria.Comparator comparator, int start, int limit) throws IAMException  {
		return unifiedGroupRestProto.getGroupsByNamesContainingPattern(zaid, pattern, comparator, start, limit);
	}
	
	public boolean isGroupLogoExists(String zgid) throws IAMException  {
		return unifiedGroupRestProto.isGroupLogoExists(zgid);
	}
	
	public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo getGroupLogo(String zgid) throws IAMException {
		return unifiedGroupRestProto.getGroupLogo(zgid);
	}

	/**
	 * The parameter carries the IAMAPIAccessHandler.zaid annotation, which this method does not
	 * act on. Both type lists are forwarded as given, including null or empty lists.
	 */
	public long getOrgGroupsCount(@IAMAPIAccessHandler.zaid String zaazoid, List<AccountsConstants.UnifiedGroupType> ugTypeList, List<AccountsConstants.UnifiedSmartGroup> isSmartGroup) throws IAMException {
		return unifiedGroupRestProto.getOrgGroupsCount(zaazoid, ugTypeList, isSmartGroup);
	}
	
	public List<UnifiedGroupVO> getImmediateParentGroups(UnifiedGroupVO group) throws IAMException {
		return unifiedGroupRestProto.getImmediateParentGroups(group);
	}
	
	/**
	 * Lookup by group id and lookup by an already loaded UnifiedGroupVO are separate overloads.
	 * Each one maps to the delegate overload with the same parameter types.
	 */
	public UnifiedGroupRealmVO getGroupRealm(String zgid, String realmName) throws IAMException {
		return unifiedGroupRestProto.getGroupRealm(zgid, realmName);
	}
	
	@Override
	public UnifiedGroupRealmVO getGroupRealm(UnifiedGroupVO group, String realmName) throws IAMException{
		return unifiedGroupRestProto.getGroupRealm(group, realmName);
	}
	
	@Override
	public UnifiedGroupMemberVO getGroupMember(String zgid, String zuid) throws IAMException{
		return unifiedGroupRestProto.getGroupMember(zgid, zuid); 	
	}
	
	@Override
	public UnifiedGroupMemberVO getGroupMember(UnifiedGroupVO group, String zuid) throws IAMException{
		return unifiedGroupRestProto.getGroupMember(group, zuid); 	
	}
	
	@Override
	public List<UnifiedGroupMemberVO> getAllMembersInGroup(String zgid, int start, int limit) throws IAMException {
		return unifiedGroupRestProto.getAllMembersInGroup(zgid, start, limit);
	}
	
	@Override
	public List<UnifiedGroupMemberVO> getGroupMembers(String zgid, String[] zuids) throws IAMException {
		return unifiedGroupRestProto.getGroupMembers(zgid, zuids);
	}
	
	@Override
	public List<UnifiedGroupMemberVO> getGroupMembersWithRole(String zgid, AccountsConstants.UnifiedGroupMemberRole memberRole, int start, int limit) throws IAMException {
		return unifiedGroupRestProto.getGroupMembersWithRole(zgid, memberRole, start, limit);
	}
	
	@Override
	public UnifiedGroupMemberVO getGroupMemberIrrespectiveOfStatus(UnifiedGroupVO group, String zuid) throws IAMException {
  	return unifiedGroupRestProto.getGroupMemberIrrespectiveOfStatus(group, zuid);
	}
	
	@Override
	public UnifiedGroupPolicyVO getGroupPolicy(UnifiedGroupVO group, UnifiedGroupPolicyVO.UnifiedGroupPolicies ugPolicyEnum) throws IAMException{
		return unifiedGroupRestProto.getGroupPolicy(group, ugPolicyEnum); 	
	}
	
	@Override
	public UnifiedGroupPolicyVO getGroupPolicy(String zgid, UnifiedGroupPolicyVO.UnifiedGroupPolicies ugPolicyEnum) throws IAMException{
		return unifiedGroupRestProto.getGroupPolicy(zgid, ugPolicyEnum); 	
	}
	
	@Override
	public List<UnifiedGroupPolicyVO> getAllGroupPolicies(String zgid) throws IAMException{
		return unifiedGroupRestProto.getAllGroupPolicies(zgid); 	
	}
	 
	public List<UnifiedGroupPropsVO> getAllPropsInAGroup(String zgid) throws IAMException{
		return unifiedGroupRestProto.getAllPropsInAGroup(zgid);
	}
	
	public UnifiedGroupPropsVO getProperty(String zgid, String propertyName) throws IAMException{
		return unifiedGroupRestProto.getProperty(zgid, propertyName);
 }
	
	@Override
	public UnifiedGroupSmartFormulaVO getSmartFormula(String zgid, String zgsfid) throws IAMException{
			return unifiedGroupRestProto.getSmartFormula(zgid, zgsfid);
	}
	
	@Override	
	public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(String zgid) throws IAMException{
			return unifiedGroupRestProto.getAllSmartFormulaeInTheGroup(zgid);
	}
	
	@Override	
	public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(UnifiedGroupVO group) throws IAMException{
			return unifiedGroupRestProto.getAllSmartFormulaeInTheGroup(group);
	}
	
	
  @Override
  public List<UnifiedGroupVO> getAllIAMSmartGroupsInTheOrg(String zoid) throws IAMException{
  	return unifiedGroupRestProto.getAllIAMSmartGroupsInTheOrg(zoid);	
  }
 

  /**
   * The realm name and the paging values go to the delegate untouched.
   */
  public List<UnifiedGroupMemberVO> getMembersInTheRealm(UnifiedGroupVO group, String realmName, int start, int limit) throws IAMException {
  	return unifiedGroupRestProto.getMembersInTheRealm(group, realmName,start, limit);
  }

	
	public List<UnifiedGroupMemberVO> getManualMembersOfSmartGroup(String zgid, int start, int limit) throws IAMException{
		return unifiedGroupRestProto.getManualMembersOfSmartGroup(zgid,start,limit);	
	}
	
	/**
	 * The serviceResourceId is a primitive long, so a missing id cannot be null here. The caller
	 * must supply a concrete number.
	 */
	public List<UnifiedGroupVO> getGroupsbyServiceResourceid(String zoid, long serviceResourceId) throws IAMException{
		return unifiedGroupRestProto.getGroupsbyServiceResourceid(zoid, serviceResourceId);   
	}
	
	 /**
	  * Three overloads select sync settings by app id, by app id together with resource type, or
	  * by the enabled flag. Each one calls the delegate overload with the same parameter list.
	  */
	 public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int appId) throws IAMException {
	  	return unifiedGroupRestProto.getGroupSyncServiceSettings(zgid,appId);
	  }

	 public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int appId, int serviceResourceType) throws IAMException {
	  	return unifiedGroupRestProto.getGroupSyncServiceSettings(zgid,appId,serviceResourceType);
	  }
	 
	 public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, boolean isEnabled) throws IAMException {
	  	return unifiedGroupRestProto.getGroupSyncServiceSettings(zgid, isEnabled);
	  }

}
