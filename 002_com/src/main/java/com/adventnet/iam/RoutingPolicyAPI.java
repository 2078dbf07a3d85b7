/*
 * Declares the organization-level routing policy operations: reading, adding, updating, reordering
 * and deleting policies and their users, and managing the SAML, JWT and OIDC authentication
 * entries whose IDs a policy holds. It extends the agent-cache interface, so an implementation
 * must also provide those lookups. Most methods carry IAMAPIAccessHandler.RoleConfig with value
 * restrict and allowed org roles 1 and 2, and mark zaid for zaidValidation; the
 * last-modified-time, order and OIDC methods differ, as noted on each.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Iterator;
import java.util.List;

public interface RoutingPolicyAPI extends RoutingPolicyAPIAgentCache
{
	/**
	 * Returns users as an iterator; the VOIterator annotation names the paged
	 * getRoutingPolicyUsers(zaid, policyId, start, range) of the parent interface as its source.
	 */
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.RoutingPolicyAPIAgentCache.getRoutingPolicyUsers") Iterator<PolicyUser> getRoutingPolicyUserIterator(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public List<RoutingPolicy> _getRoutingPolicyList(@IAMAPIAccessHandler.zaidValidation String zaid,List<String> policyIds) throws IAMException;  //No I18N
	
	/**
	 * Takes the policy, its users and the SAML auth IDs as separate arguments, apart from any IDs
	 * set on the policy object.
	 */
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public boolean updateRoutingPolicy(@IAMAPIAccessHandler.zaidValidation String zaid,String policyId, RoutingPolicy policy,List<PolicyUser> users,String[] SAMLAuthIds) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public void updateRoutingPolicyOrder(@IAMAPIAccessHandler.zaidValidation String zaid,List<String> policyIdList) throws IAMException;  //No I18N
	
	/**
	 * Returns a String, while update and delete report their outcome as a boolean.
	 */
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public String addRoutingPolicy(@IAMAPIAccessHandler.zaidValidation String zaid,RoutingPolicy policy,List<PolicyUser> users) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public boolean deleteRoutingPolicy(@IAMAPIAccessHandler.zaidValidation String zaid,String policyId) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public String addSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,SAMLAuthentication sa,List<SAMLJITAttribute> jitAttributes, List<RequestParameter> requestParameters) throws IAMException; //No I18N
	
	/**
	 * Request parameters and JIT attributes are passed as separate added and removed lists rather
	 * than as a full replacement.
	 */
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public boolean updateSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String samlId,SAMLAuthentication sa,List<RequestParameter> addedRequestParameters,List<RequestParameter> removedRequestParameters, List<SAMLJITAttribute> addedjitAttributes,List<SAMLJITAttribute>  removedjitAttributes) throws IAMException; //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public boolean deleteSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String samlId) throws IAMException; //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public String addJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,JWTAuthentication ja, List<RequestParameter> requestParameters) throws IAMException; //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public boolean updateJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String jwtId,JWTAuthentication ja,List<RequestParameter> addedRequestParameters,List<RequestParameter> removedRequestParameters) throws IAMException; //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value="restrict", allowedOrgRoles="1,2") //No I18N
	public boolean deleteJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String jwtId) throws IAMException; //No I18N
	
	/**
	 * Unlike its neighbours, sets validateACL to false, names no org roles and has no
	 * zaidValidation on zaid; the time comes back as a String.
	 */
	@IAMAPIAccessHandler.RoleConfig(value="restrict", validateACL=false) //No I18N
	public String getRoutingPolicyLastModifiedTime(String zaid) throws IAMException; //No I18N
	
	/**
	 * Restricted and zaid-validated, but with no allowedOrgRoles.
	 */
	@IAMAPIAccessHandler.RoleConfig(value="restrict") //No I18N
	public List<String> getRoutingPolicyOrder(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;  //No I18N

	/**
	 * Carries no RoleConfig or zaidValidation annotations, like the other two OIDC methods below.
	 */
	public String addOIDCAuthentication(String zaid, OIDCAuthentication oidcAuth, List<OIDCCustomAttribute> oidcAttributes) throws IAMException;

	/**
	 * Attributes are split into ones to update and ones to delete.
	 */
	public boolean updateOIDCAuthentication(String zaid, String oidcId, OIDCAuthentication oidcAuth, List<OIDCCustomAttribute> updateAttributes, List<OIDCCustomAttribute> deleteAttributes) throws IAMException;

	public List<OIDCAuthentication> getAllOIDCAuthentication(String zaid) throws IAMException;
}
