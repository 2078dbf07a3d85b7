package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.resource.ResourceException;

import java.util.List;

/**
 * Older auth domain operations, keyed mostly by a long zoid. AuthDomainVOAPI holds the VO-based
 * forms, which are keyed by a String zuid.
 */
public interface AuthDomainAPI extends AuthDomainAPIAgentCache {

    /**
     * Creates an auth domain for the organization
     * @param config Authorized IPs of the auth domain
     * @return Domain ID
     */
    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles = "1,2")
    String addAuthDomain(@IAMAPIAccessHandler.zaidValidation long zoid, String adminUserName, String password, AccountsProto.Account.AuthDomain.AuthorizedIp[] config, Long[] zoneCities) throws IAMException;

    /**
     * Deletes the auth domain of the organization
     * @return true - success false - failure
     */
    @Deprecated
    boolean deleteAuthDomain(long zoid, String authDomainId, String whiteListedDomain) throws IAMException;

    /**
     * Updates the organization's authorization policy, if the given policy type is supported.
     * @param policyType Policy type
     * @return true - success false - failure
     */
    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles = "1,2")
    boolean updateAuthDomainPolicy(@IAMAPIAccessHandler.zaidValidation long zoid, String policyValue, String authDomainId, String policyType) throws ResourceException, IAMException;

    /**
     * Deletes the organization's authorization policy, if the given policy type is supported.
     * @return true - success false - failure
     */
    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles = "1,2")
    boolean deleteAuthDomainPolicy(@IAMAPIAccessHandler.zaidValidation long zoid, String policyId, String metaInfo, String  policyType) throws IAMException;

    /**
     * Add a IP address/range to the organization's authorized IP list.
     * @param config Authorized IP to add
     * @return true - success false - failure
     */
    boolean addAuthorizedIP(long zoid, String policyId, String domainId, AccountsProto.Account.AuthDomain.AuthorizedIp config) throws IAMException;

    /**
     * The entry to remove is picked by ip together with metaMask and metaInfo, not by an id.
     */
    boolean deleteAuthorizedIP(long zoid, String domainId, String metaInfo, String metaMask, String ip) throws IAMException;

    /**
     * Renames the authorized IP chosen by authorizedIPId. The ip and metaInfo are passed as well.
     */
    boolean updateAuthorizedIPName(long zoid, String domainId, String authorizedIPId, String name, String metaInfo, String ip) throws IAMException;

    /**
     * Updates the order of the auth domains of the organization
     * @return true - success false - failure
     */
    boolean updateAuthDomainNamesInOrder(long zuid, List<String> domainIdsInOrder) throws IAMException;

    /**
     * Adds one user to several domains in a single call.
     */
    boolean addUserToMultipleAuthDomains(long zoid, long zuid, List<String> domainIds) throws IAMException;
						
	/**
	 * zaidValidation is applied to a String zuid here, whereas the older methods above apply it to
	 * a long zoid.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    boolean updateMFAPolicy(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId, AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy) throws IAMException;


    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    boolean deleteMFAPolicy(@IAMAPIAccessHandler.zaidValidation String zuid, String domainId) throws IAMException;

    /**
     * jwtParamsList2 comes before jwtParamsList1. Both have the same type, so passing the lists in
     * the wrong order still compiles.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    String updateJWTConfiguration(@IAMAPIAccessHandler.zaidValidation String zuid, String whiteListedDomain, String authDomainId, List<AccountsProto.Account.AuthDomain.UserDomain> config, AccountsConstants.IdentityProvider.SignInType[] configurationArr, AccountsProto.Account.AuthDomain.JWTConfiguration config1, List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> jwtParamsList2, List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> jwtParamsList1) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    boolean deleteJWTConfiguration(@IAMAPIAccessHandler.zaidValidation String zuid, String authDomainId) throws IAMException;

    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    void addOrDeleteUserDomain(String zuid, String domainId, List<AccountsProto.Account.AuthDomain.UserDomain> userDomainList) throws IAMException;

    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    void updateAuthDomain(String zuid, String domainId, String name, AccountsConstants.IdentityProvider.SignInType[] signInTypes) throws IAMException;

	/**
	 * Carries no RoleConfig, unlike the policy methods above it.
	 */
	boolean addWhiteListClient(String ZUID, String whiteListedDomain, String clientId, AccountsConstants.ClientWhiteListedType clientWhiteListedType) throws IAMException;

}
