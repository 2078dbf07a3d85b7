/*
 * Declares the routing policy lookups that RoutingPolicyAPI inherits: policies and their users,
 * the SAML, JWT and OIDC authentication entries with their attributes and request parameters, and
 * identity providers. The lookups of a single entry and the allowed-policy lookup carry
 * IAMProxy.ProxyThreadLocalStore, while the list methods do not. Every method keyed by zaid marks
 * it for zaidValidation.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;

public interface RoutingPolicyAPIAgentCache
{
	/**
	 * Keyed by zuid, a device ID and a request time rather than a zaid, and returns policy IDs as
	 * strings; restricted with no org roles.
	 */
	@IAMAPIAccessHandler.RoleConfig("restrict") //No I18N
	@IAMProxy.ProxyThreadLocalStore
	public List<String> getAllowedRoutingPolicy(String zuid,String deviceId,long requestTime) throws IAMException;  //No I18N
	
	/**
	 * Also keyed by zuid, so no zaidValidation applies, and restricted without org roles.
	 */
	@IAMAPIAccessHandler.RoleConfig("restrict") //No I18N
	@IAMProxy.ProxyThreadLocalStore
	public RoutingPolicy getRoutingPolicy( String zuid,String policyId) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	public List<RoutingPolicy> getAllRoutingPolicy(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;  //No I18N
	
	/**
	 * Paged by start and range; the user iterator in RoutingPolicyAPI is built on this method.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	public List<PolicyUser> getRoutingPolicyUsers(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId, int start, int range) throws IAMException;   //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	public List<SAMLAuthentication> getAllSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	@IAMProxy.ProxyThreadLocalStore
	public SAMLAuthentication getSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String samlId) throws IAMException;  //No I18N
	/**
	 * Same signature as getSAMLAuthentication, but its RoleConfig names no allowedOrgRoles.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict") //No I18N
	@IAMProxy.ProxyThreadLocalStore
	public SAMLAuthentication _getSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String samlId) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	public List<SAMLJITAttribute> getAllSAMLJITAttribute(@IAMAPIAccessHandler.zaidValidation String zaid,String samlId) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	@IAMProxy.ProxyThreadLocalStore
	public JWTAuthentication getJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String jwtId) throws IAMException;  //No I18N
	
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	public List<JWTAuthentication> getAllJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;  //No I18N
	
	/**
	 * Request parameters are looked up per sign-in primary mode together with a mode ID.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	public List<RequestParameter> getAllRequestParameter(@IAMAPIAccessHandler.zaidValidation String zaid,AccountsConstants.SignInPrimaryModes mode,String modeId) throws IAMException; //No I18N

	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	@IAMProxy.ProxyThreadLocalStore
	public OIDCAuthentication getOIDCAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String oidcId) throws IAMException;  //No I18N

	/**
	 * OIDC attributes come back as OIDCCustomAttribute, the type RoutingPolicyAPI takes when
	 * adding or updating them.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	public List<OIDCCustomAttribute> getAllOIDCJITAttribute(@IAMAPIAccessHandler.zaidValidation String zaid,String oidcId) throws IAMException;  //No I18N

	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles="1,2") //No I18N
	public List<IdentityProviderApp> getAllIdentityProviders(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;  //No I18N
}
