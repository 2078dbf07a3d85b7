/*
 * Declares lookups, on top of RoutingPolicyAPI, that return an organization's SAML, JWT and OIDC
 * authentication entries keyed by a zaid. Every method is abstract and carries access-handler
 * annotations, so the results come from implementing classes.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.RoutingPolicyAPI;
import com.adventnet.iam.SAMLAuthentication;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;

public interface RoutingPolicyInternalAPI extends RoutingPolicyAPI {

	/**
	 * The three list getters share one RoleConfig (restrict, AUTHENTICATION_MANAGEMENT, org roles
	 * 1 and 2) and mark zaid with zaidValidation, so a change to one usually belongs on all three.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict",operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT, allowedOrgRoles = "1,2")
	List<SAMLAuthentication> getAllSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig(value = "restrict",operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT, allowedOrgRoles = "1,2")
	List<JWTAuthentication> getAllJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig(value = "restrict",operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT, allowedOrgRoles = "1,2")
	List<OIDCAuthentication> getAllOIDCAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;
	
	/**
	 * Unlike the list getters, its RoleConfig names no operation or org roles. It is the only
	 * method here marked ProxyThreadLocalStore, and it narrows the lookup by domain.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict")
	@IAMProxy.ProxyThreadLocalStore
	SAMLAuthentication _getSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String domain) throws IAMException;
	
	
}
