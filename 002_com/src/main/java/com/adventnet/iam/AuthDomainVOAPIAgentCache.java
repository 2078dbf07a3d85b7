/*
 * Declares lookups of an organization's auth domains, their domain names, policy users, password
 * policy and policy map, each taking a zaid string first. All six methods carry the same
 * RoleConfig annotation, value restrict with the same allowedOrgRoles list, and mark zaid for
 * zaidValidation, so one access rule covers the whole interface.
 */
package com.adventnet.iam;

import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

public interface AuthDomainVOAPIAgentCache 
{
    
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2")
    public List<AuthDomain> getAllAuthDomains(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2")
    public AuthDomain getAuthDomain(@IAMAPIAccessHandler.zaidValidation String zaid, String domain) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2")
    public List<String> getAuthDomainNamesInOrder(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

    
    /**
     * Takes startIndex and count besides the domain, so callers fetch a domain's users one slice
     * at a time.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2")
    public List<PolicyUser> _getUsers(@IAMAPIAccessHandler.zaidValidation String zaid, String domain, int startIndex, int count) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2")
    public PasswordPolicy getPasswordPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2")
    public Map<String, String> getAuthDomainPolicies(@IAMAPIAccessHandler.zaidValidation String zaid, String domain) throws IAMException;
}
