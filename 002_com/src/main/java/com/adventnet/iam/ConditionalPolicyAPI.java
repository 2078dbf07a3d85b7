/*
 * Declares the conditional policy operations for an org: adding, ordering, updating and deleting
 * policies and their users, managing org IP ranges, and the evaluation lookup. Most methods carry
 * an IAMAPIAccessHandler RoleConfig with the "restrict" value, and most mark their zaid argument
 * with zaidValidation. getAllOrgIPAddress and getIpIdList carry neither annotation.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface ConditionalPolicyAPI extends ConditionalPolicyAgentCache {
	/**
	 * Adds the policy, its access conditions and its policy users in one call.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	public String addConditionalPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, ConditionalPolicy condtionalPolicy, List<ConditionalAccess> conditionalAccesses, List<PolicyUser> policyUsers) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	public String addOrgIPAddress(@IAMAPIAccessHandler.zaidValidation String zaid, List<IPRange> ipAddressList) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig("restrict")
	public List<String> getConditionalPolicyOrder(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	public List<IPRange> _getOrgIPAddress(@IAMAPIAccessHandler.zaidValidation String zaid, List<String> ipAddressIdList) throws IAMException;

	/**
	 * This method and _getConditionalAccessLite set validateACL to false and take zaid without
	 * zaidValidation.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
	public String getConditionalPolicyLastModifiedTime(String zaid) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ConditionalPolicyAgentCache.getConditionalPolicyUsers")
	public Iterator<PolicyUser> getConditionalPolicyUserIterator(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	public List<ConditionalPolicy> _getConditionalPolicyList(@IAMAPIAccessHandler.zaidValidation String zaid, List<String> policyIdList) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    public boolean deleteConditionalPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	public boolean deleteOrgIPAddress(@IAMAPIAccessHandler.zaidValidation String zaid, String[] ipRangeIds) throws IAMException;

    /**
     * Takes the policy order as a list of ids, in the same form that getConditionalPolicyOrder
     * returns.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	public void updateConditionalPolicyOrder(@IAMAPIAccessHandler.zaidValidation String zaid, List<String> policyOrder) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	public boolean updateConditionalPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId, ConditionalPolicy policy, List<ConditionalAccess> conditionalAccesses, List<ConditionalAccess.ConditionType> conditionTypes, List<PolicyUser> policyUsers, String[] policyUserIds) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    public boolean updateOrgIPAddress(@IAMAPIAccessHandler.zaidValidation String zaid, String ipAddressId, String domainName, List<IPRange> newAddresses, List<IPRange> updateAddresses) throws IAMException;
    
    /**
     * Has the same parameter list as the evaluation call in ConditionalAccessUtil: condition
     * inputs keyed by ConditionType name, the user's timezone and the "con_pol" modified time.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    public ConditionalAccessLite _getConditionalAccessLite(String zaid, String conditionalPolicyId, boolean conditionMatchAny, IAMUtil.TokenType tokenType, String timezone, Map<String, Object> inputMap, long modifiedTime) throws IAMException;

	/**
	 * Returns the org's IP ranges grouped under String keys.
	 */
	public Map<String, List<IPRange>> getAllOrgIPAddress(String zaid) throws IAMException;

	public List<String> getIpIdList(String zaid) throws IAMException;
}
