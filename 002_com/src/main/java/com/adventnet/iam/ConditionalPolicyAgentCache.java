package com.adventnet.iam;

import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.PolicyUser.UserType;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

/**
 * Read-side lookups for conditional access, which ConditionalPolicyAPI inherits. Every method
 * takes the portal zaid first and marks it with zaidValidation. The methods returning policies,
 * policy users or IP ranges also set allowedOrgRoles "1,2". The status, modified-time, order and
 * per-user lookups carry only the "restrict" setting.
 */
public interface ConditionalPolicyAgentCache {

    /**
     * This method takes a grant token, integer-keyed parameters and mfaCreation as a long, and
     * returns the status as a string. It has the same zaid validation but no org-role list.
     */
    @IAMAPIAccessHandler.RoleConfig("restrict")
    String getConditionalAccessStatus(@IAMAPIAccessHandler.zaidValidation String zaId,String grantToken, Map<Integer, String> params, long mfaCreation) throws IAMException;

	/**
	 * Return the List of all enabled Conditional Policies
	 * in the Organization
	 *
	 * @param zaid zaid of the Portal
	 * @return List of Conditional Policies
	 * @throws IAMException if any other error occurs
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	List<ConditionalPolicy> getAllConditionalPolicy(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

	/**
	 * Returns the Users in a Policy
	 *
	 *
	 * @param zaid zaid of the portal
	 * @param policyId policy ID of the Condition
	 * @param fromIndex start Index of the List
	 * @param toIndex index end
	 * @return List of Policy Users
	 * @throws IAMException - if any lookup error occurs or any other error occurs
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	List<PolicyUser> getConditionalPolicyUsers(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId,int fromIndex,int toIndex) throws IAMException;

	/**
	 * Used to Get an Conditional Policy Request from DB
	 *
	 * @param zaId zaid of the portal
	 * @param policyId ID of the policy Object 
	 * @return     - Conditional Policy Object
	 *
	 * @throws IAMException if any other error occurs
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	ConditionalPolicy getConditionalPolicy(@IAMAPIAccessHandler.zaidValidation String zaId, String policyId) throws IAMException;


	/**
	 * Used to get all the Trusted Ip Addresses of Organization
	 *
	 * @param zaid zaid of the portal
	 *
	 * @return List list of IPRange object
	 *
	 * @throws IAMException if any other error occurs
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
	List<IPRange> getOrgIPAddress(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;
	
	/**
	 * Used to get the last modified time of all policies
	 *
	 * @param zaid Zaid of the portal
	 *
	 * @return Map with key as policy key and value as the last modified time as a string
	 * @throws IAMException if any other error occurs
	 *
	 */
	@IAMAPIAccessHandler.RoleConfig("restrict")
	@IAMProxy.ProxyThreadLocalStore
	Map<String,String> getAuthPolicyModifiedTime(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

	/**
	 * Used to get all the Authentication policies in a org
	 *
	 * @param zaid Zaid of the portal
	 *
	 * @return Map with key as policy key and value as order has the relevant policy IDs
	 * @throws IAMException if any other error occurs
	 *
	 */
	@IAMAPIAccessHandler.RoleConfig("restrict")
	@IAMProxy.ProxyThreadLocalStore
	Map<String,List<String>> getAuthPolicyOrder(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

	/**
	 * Used to get the allowed authentictaion policies for specific user
	 *
	 * @param zaid zaid of the portal
	 * @param email user's email
	 * @param date last modified time stamp of the cache in DB until which we want to fetch the authentication policies 
	 *
	 * @return List of allowed Authentication policy ids
	 * @throws IAMException if any other error occurs
	 */
	@IAMAPIAccessHandler.RoleConfig("restrict")
	List<String> getAllowedConditionalPolicy(@IAMAPIAccessHandler.zaidValidation String zaid,String email,long date) throws IAMException;

	public ConditionalAccessLite getConditionalAccessLite(String zaid, String conditionalId, boolean isMatchesAny, TokenType tokenType, String tzId, Map<String, Object> map, long policyModifiedTime) throws IAMException;

	public List<ConditionalPolicy> getConditionalPolicyList(String zaid, List<String> conditionalIds) throws IAMException;

	public List<PolicyUser> _getPolicyUsers(String zaid, String policyId, int startIndex, int limit, UserType userType) throws IAMException;

	public boolean isConditionalAccessIPIteratable(String zaid) throws IAMException;
}
