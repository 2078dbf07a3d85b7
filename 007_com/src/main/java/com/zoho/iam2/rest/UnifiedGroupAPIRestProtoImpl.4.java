package com.zoho.iam2.rest;

import static com.adventnet.iam.IAMUtil.isValid;
import static com.adventnet.iam.IAMUtil.isValidArray;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.adventnet.iam.UnifiedGroupPropsVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UnifiedGroupPolicyURI;
import com.zoho.accounts.Accounts.UnifiedGroupPropsURI;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupProps;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes unified group policies and properties through REST proto calls on the group's
 * account resources.
 */
public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI{
	

	/**
	 * Checks run in this order: group, then arguments, then the default-policy guard, then the
	 * value type, then the role range, then existence. The first check that fails decides the
	 * error code.
	 */
	public boolean updateGroupPolicyValue(String zgid, UnifiedGroupPolicies ugPolicyEnum, String policyValue) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!isValid(group))
		{
			throw new IAMException(IAMErrorCode.UG101);
		}
		if(!isValid(ugPolicyEnum) || !isValid(policyValue))
		{
			throw new IAMException(IAMErrorCode.UGPLCY2);
		}
		// DEFAULT_POLICY can never be written or deleted, and the listing below always leaves it
		// out.
		if(ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY)
		{
			throw new IAMException(IAMErrorCode.UGPLCY1);
		}
		if (IAMUtil.validateJavaClassOfTheStringValue(ugPolicyEnum.getJavaClassOfTheValue(), policyValue) == false) 
		{
			throw new IAMException(IAMErrorCode.UGPLCY5);
		}
		if(ugPolicyEnum.isRoleBasedPolicy())
		{
			List<Integer> rolesList = UnifiedGroupMemberRole.getAllRoleIntegers();
			// Integer.parseInt throws NumberFormatException on a non-numeric value, so the type
			// check above must stay before this line.
			if(rolesList.contains(Integer.parseInt(policyValue)) == false)
			{
				throw new IAMException(IAMErrorCode.UGPLCY7);
			}
		}
		// Only a policy already stored for the group can be changed, because this method issues a
		// PUT and never creates one. A policy that is missing fails with UGPLCY4.
		if(!isValid(Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum)))
		{
			throw new IAMException(IAMErrorCode.UGPLCY4);
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
		UnifiedGroupPolicy groupPolicyBuilder = UnifiedGroupPolicy.newBuilder().setPolicyValue(policyValue).build();
		RestProtoUtil.PUT(policyURI, groupPolicyBuilder);	
		return true;
	}
	
	public boolean updateGroupPolicyStatus(String zgid, UnifiedGroupPolicies ugPolicyEnum, boolean isEnabled) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!isValid(group))
		{
			throw new IAMException(IAMErrorCode.UG101);
		}
		if(!isValid(ugPolicyEnum))
		{
			throw new IAMException(IAMErrorCode.UGPLCY2);
		}
		if(ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY)
		{
			throw new IAMException(IAMErrorCode.UGPLCY1);
		}
		if(!isValid(Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum)))
		{
			throw new IAMException(IAMErrorCode.UGPLCY4);
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
		// The enabled flag is stored as an int: 1 for true and 0 for false.
		UnifiedGroupPolicy groupPolicyBuilder = UnifiedGroupPolicy.newBuilder().setIsEnabled(isEnabled == true?1:0).build();
		RestProtoUtil.PUT(policyURI, groupPolicyBuilder);	
		return true;
	}

	public boolean deleteGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!isValid(group))
		{
			throw new IAMException(IAMErrorCode.UG101);
		}
		if(!isValid(ugPolicyEnum))
		{
			throw new IAMException(IAMErrorCode.UGPLCY2);
		}
		if(ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY)
		{
			throw new IAMException(IAMErrorCode.UGPLCY1);
		}
		// Existence is not checked here. The result is whatever DELETE reports.
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
		return RestProtoUtil.DELETE(policyURI);
	}

	@Override
	public UnifiedGroupPolicyVO getGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!isValid(group))
		{
			return null;
		}
		return Util.unifiedGroupAPI.getGroupPolicy(group, ugPolicyEnum);
	}
	
	@Override
	public UnifiedGroupPolicyVO getGroupPolicyFromDB(UnifiedGroupVO group, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		// Returns null instead of throwing when the group or the policy enum is invalid.
		if(!isValid(group))
		{
			return null;
		}
		if(!isValid(ugPolicyEnum))
		{
			return null;
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
		UnifiedGroupPolicy groupPolicyFromDB = (UnifiedGroupPolicy) RestProtoUtil.GET(policyURI);
		return ProtoToZliteUtil.toUnifiedGroupPolicyVO(groupPolicyFromDB);
	}

	@Override
	public UnifiedGroupPolicyVO getGroupPolicy(UnifiedGroupVO group, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		if(isValid(group) && isValid(ugPolicyEnum))
		{
			UnifiedGroupPolicyVO groupPolicyFromDB = Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum);
			if(isValid(groupPolicyFromDB) && groupPolicyFromDB.isEnabled())
			{
				return groupPolicyFromDB;
			}
			// No stored or enabled policy: fall back to the policy's default value
			return ProtoToZliteUtil.toUnifiedGroupPolicyVO(ugPolicyEnum.getPolicyName(), ugPolicyEnum.getValue(), 1);
		}
		return null;
	}
	
	public List<UnifiedGroupPolicyVO> getAllGroupPolicies(String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!isValid(group))
		{
			return null;
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID());
		UnifiedGroupPolicy[] groupPolicies = (UnifiedGroupPolicy[]) RestProtoUtil.getAllMessages(policyURI);
		List<UnifiedGroupPolicyVO> results = new ArrayList<>();
		List<UnifiedGroupPolicies> allPolicies = Arrays.asList(UnifiedGroupPolicies.values());
		// When the group stores no policies, every policy except DEFAULT_POLICY is listed with its
		// enum default value and an enabled flag of 1.
		if(!isValidArray(groupPolicies))
		{
			for(UnifiedGroupPolicies policy :allPolicies)
			{
				if(policy == UnifiedGroupPolicies.DEFAULT_POLICY)
				{
					continue;
				}
				results.add(ProtoToZliteUtil.toUnifiedGroupPolicyVO(policy.getPolicyName(), policy.getValue(), 1));
			}
			return results;
		}
		Set<String> existingPolicyNames = new HashSet<>();
		for(UnifiedGroupPolicy policy:groupPolicies)
		{
			existingPolicyNames.add(policy.getPolicyName());
		}
		// Policies not stored for the group are listed with their default values
		for(UnifiedGroupPolicies policy :allPolicies)
		{
			if(policy == UnifiedGroupPolicies.DEFAULT_POLICY || existingPolicyNames.contains(policy.getPolicyName()))
			{
				continue;
			}
			results.add(ProtoToZliteUtil.toUnifiedGroupPolicyVO(policy.getPolicyName(), policy.getValue(), 1));
		}
		// Defaults come first and stored policies are appended after them. For example, if the
		// enum holds DEFAULT_POLICY, A and B and only B is stored, the result is [A with its
		// default, B as stored].
		results.addAll(ProtoToZliteUtil.toUnifiedGroupPoliciesVO(groupPolicies));
		return results;
	}

	public boolean addGroupProperty(String zgid, String propertyName, String propertyValue) throws IAMException {
		if(!isValid(propertyName) || !isValid(propertyValue))
		{
			throw new IAMException(IAMErrorCode.UGPR101);
		}
		// Both the name and the value are limited to 100 characters.
		if(propertyName.length() > 100)
		{
			throw new IAMException(IAMErrorCode.UGPR103);
		}
		if(propertyValue.length() > 100)
		{
			throw new IAMException(IAMErrorCode.UGPR104);
		}
		Service currentService = Util.getCurrentService();
		if(!isValid(currentService))
		{
			throw new IAMException(IAMErrorCode.S101);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid);
		UnifiedGroupProps groupPropBuilder = UnifiedGroupProps.newBuilder().setPropertyName(propertyName)
				.setPropertyValue(propertyValue).setSourceService(currentService.getServiceId()).build();
		RestProtoUtil.POST(groupPropURI, groupPropBuilder);
		return true;
		
	}

	public boolean updateGroupPropertyValue(String zgid, String propertyName, String newPropertyValue) throws IAMException {
		if(!isValid(propertyName) || !isValid(newPropertyValue))
		{
			throw new IAMException(IAMErrorCode.UGPR101);
		}
		// The name is only a lookup key here, so only the new value's length is checked.
		if(newPropertyValue.length() > 100)
		{
			throw new IAMException(IAMErrorCode.UGPR104);
		}
		Service currentService = Util.getCurrentService();
		if(!isValid(currentService))
		{
			throw new IAMException(IAMErrorCode.S101);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		// The PUT is scoped to this property name and the current service. A property with the
		// same name added by another service is left unchanged.
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid)
				.getQueryString()
				.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME,propertyName)
				.and(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.SOURCE_SERVICE,currentService.getServiceId()))).build();
		UnifiedGroupProps groupPropBuilder = UnifiedGroupProps.newBuilder().setPropertyValue(newPropertyValue).build();
		RestProtoUtil.PUT(groupPropURI, groupPropBuilder);
		return true;
	}
	
	public boolean deleteGroupProperty(String zgid, String propertyName) throws IAMException {
		if(!isValid(propertyName))
		{
			throw new IAMException(IAMErrorCode.UGPR101);
		}
		Service currentService = Util.getCurrentService();
		if(!isValid(currentService))
		{
			throw new IAMException(IAMErrorCode.S101);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		// Deletes only the current service's copy of the property.
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid)
				.getQueryString()
				.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME,propertyName)
				.and(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.SOURCE_SERVICE,currentService.getServiceId()))).build();
		RestProtoUtil.DELETE(groupPropURI);
		return true;
	}

	/**
	 * Returns the properties of every source service, unlike getProperty, which sees only the
	 * caller's own.
	 */
	public List<UnifiedGroupPropsVO> getAllPropsInAGroup(String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid);
		UnifiedGroupProps[] groupProps = (UnifiedGroupProps[]) RestProtoUtil.getAllMessages(groupPropURI);
		return ProtoToZliteUtil.toUnifiedGroupPropsVO(groupProps);
	}

	public UnifiedGroupPropsVO getProperty(String zgid, String propertyName) throws IAMException {
		// A blank name returns null without any service or group lookup.
		if(!isValid(propertyName))
		{
			return null;
		}
		Service currentService = Util.getCurrentService();
		if(!isValid(currentService))
		{
			throw new IAMException(IAMErrorCode.S101);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid)
				.getQueryString()
				.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME,propertyName)
				.and(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.SOURCE_SERVICE,currentService.getServiceId()))).build();
		UnifiedGroupProps groupProp = (UnifiedGroupProps) RestProtoUtil.GET(groupPropURI);
		return ProtoToZliteUtil.toUnifiedGroupPropVO(groupProp);
	}

}
