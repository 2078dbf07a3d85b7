package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * VO-based auth domain operations. Every method here is restricted by RoleConfig with the same
 * allowedOrgRoles and validates zuid through zaidValidation, so new methods should follow the same
 * form. Domains are named by a String domainId throughout. addAuthDomain takes its users as
 * userData, while updateAuthDomain takes userList and dependentGroups.
 */
public interface AuthDomainVOAPI extends AuthDomainVOAPIAgentCache {

    /**
     * The iterator is backed by the method named as a string in the annotation. Renaming or moving
     * _getUsers in AuthDomainVOAPIAgentCache therefore breaks this without any compile error.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AuthDomainVOAPIAgentCache._getUsers")
    Iterator<PolicyUser> getUsersIterator(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId) throws IAMException;

    /**
     * <blockquote>
     * Creates an auth domain for the organization
     * </blockquote>
     *
     * @param zuid Login name of the admin user of the organization
     * @param authDomain Auth Domain to create
     * @param userData List of PolicyUser for the domain
     *
     * @return String Auth Domain Id
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    String addAuthDomain(@IAMAPIAccessHandler.zaidValidation String zuid, AuthDomain authDomain, List<PolicyUser> userData) throws IAMException;

    /**
     * <blockquote>
     * Updates an auth domain for the organization
     * </blockquote>
     *
     * @param zuid Login name of the admin user of the organization
     * @param domainId Auth Domain Id
     * @param authDomain Auth Domain to update
     *
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    void updateAuthDomain(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId, AuthDomain authDomain, List<PolicyUser> userList, String[] dependentGroups) throws IAMException;

    /**
     * <blockquote>
     * Deletes an auth domain of the organization
     * </blockquote>
     *
     * @param zuid Login name of the admin user of the organization
     * @param domainId Auth Domain Id to delete
     *
     * @return boolean True or False
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    boolean deleteAuthDomain(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId) throws IAMException;

    /**
     * <blockquote>
     * Updates the password policy for an auth domain for the organization
     * </blockquote>
     *
     * @param zuid Login name of the admin user of the organization
     * @param domainId Auth Domain Id
     * @param passwordPolicy Password Policy to be persisted for a domain
     *
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    void updatePasswordPolicy(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId, PasswordPolicy passwordPolicy)
            throws IAMException;

    /**
     * <blockquote>
     * Deletes the password policy for an auth domain for the organization
     * </blockquote>
     *
     * @param zuid Login name of the admin user of the organization
     * @param domainId Auth Domain Id
     *
     * @return boolean True or False
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    boolean deletePasswordPolicy(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId) throws IAMException;

    /**
     * <blockquote>
     * Updates the Sign In Policy for an auth domain
     * </blockquote>
     *
     * @param zuid Login name of the admin user of the organization
     * @param domainId Auth Domain Id
     *
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    void updateAuthDomainPolicy(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId, Map<String, String> policy) throws IAMException;

    /**
     * <blockquote>
     * Deletes the Sign In Policy for an auth domain for the organization
     * </blockquote>
     *
     * @param zuid Login name of the admin user of the organization
     * @param domainId Auth Domain Id
     * @param policyNames List of policy names to be deleted
     *
     * @return boolean True or False
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    boolean deleteAuthDomainPolicy(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId, List<String> policyNames) throws IAMException;

    /**
     * <blockquote>
     * Gets all Auth Domains for the organization
     * </blockquote>
     *
     * @param zuid      Login name of the admin user of the organization
     * @param domainIds List of AuthDomain Ids
     *
     * @return List of AuthDomain
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    List<AuthDomain> _getAuthDomainList(@IAMAPIAccessHandler.zaidValidation String zuid, List<String> domainIds) throws IAMException;

    /**
     * <blockquote>
     * Updates the order of the auth domains for the organization
     * </blockquote>
     *
     * @param zuid Login name of the admin user of the organization
     * @param domainIdsInOrder List of Auth Domain Id in the specified order
     *
     * @throws IAMException if the request fails
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    boolean updateAuthDomainNamesInOrder(@IAMAPIAccessHandler.zaidValidation String zuid, List<String> domainIdsInOrder) throws IAMException;

}
