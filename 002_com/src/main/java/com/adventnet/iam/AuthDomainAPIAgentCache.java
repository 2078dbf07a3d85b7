package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

/**
 * <p>Provides API to deal auth domains (BO IP Restriction).</p>
 *
 */
public interface AuthDomainAPIAgentCache {
    /**
     * This is a compile-time constant, implicitly public static final. Its text is inlined into
     * every class that references it, so changing it requires recompiling those callers.
     */
    public static final String AUTHDOMAIN_EMPTY_VALUE = "##--AuthDomain@NULL--##";
	/**
	 * To get the list of authorized IP addresses under the given list of auth domains
	 * @param orgId - orgid
	 * @param authDomains - list of auth domains
	 * @param remoteIP - ip-address from where the request has received
	 * @return list of authorized IP address
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(String orgId, String[] authDomains, String remoteIP) throws IAMException;
	/**
	 * To get the list of authorized IP addresses under a domain
	 * @param orgId - orgid
	 * @param authDomain - auth domains
	 * @param remoteIP - ip-address from where the request has received
	 * @return list of authorized IP address
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(String orgId, String authDomain, String remoteIP) throws IAMException;
	/**
	 * To get all authorized ips of a user from the available auth domains
	 * @param orgId - orgid
	 * @param zuid - user-id
	 * @param remoteIP - ip-address from where the request has received
	 * @return list of authorized-ip address
	 * @throws - IAMException
	 */
	public List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfUser(String orgId, String zuid, String remoteIP) throws IAMException;
	/**
	 * To get all authorized ips of an org from the available auth domains
	 * @param orgId - orgid
	 * @param remoteIP - ip-address from where the request has received
	 * @return list of authorized-ip address
	 * @throws - IAMException
	 */
	public List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfOrg(String orgId, String remoteIP) throws IAMException;
	/**
	 * To get the list of users under the given domain
	 * @param orgId - org-id
	 * @param authDomain - auth-domain
	 * @param remoteIP - ip-address from where the request has received
	 * @return - list of zuids
	 * @throws IAMException
	 */
	public List<Long> getUsers(long orgId, String authDomain, String remoteIP)
			throws IAMException;
	
	/**
	 * To get the set of auth domains for an org
	 * @param orgId - org-id
	 * @return list of auth domains
	 * @throws IAMException
	 */
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AccountsProto.Account.AuthDomain> getAllAuthDomains(String orgId) throws IAMException;
	
	/**
	 * To get the set of auth domains that the user has access
	 * @param zuid - user-id
	 * @return list of auth domains
	 * @throws IAMException
	 */
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AccountsProto.Account.AuthDomain> getUserAuthDomains(String zuid) throws IAMException;
	
	/**
	 * To get the auth-domain policy value
	 * @param orgId - orgid
	 * @param domainName - auth-domain name
	 * @return - map of given domain policies
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public Map<String, String> getAuthDomainPolicyValue(long orgId, String domainName) throws IAMException;
	
	/**
	 * To get the set of auth domains that the user has access.
	 * @param zuid - user-id
	 * @param includePolicy - flag to include the given domain policies
	 * @return - list of auth domains
	 * @throws IAMException
	 */
	public List<AccountsProto.Account.AuthDomain> getUserAuthDomains(String zuid, boolean includePolicy) throws IAMException;

	/**
	 * To get the auth domains names of an org in order.
	 * @param orgId - orgid
	 * @return - list of names in order
	 * @throws IAMException
	 */
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<String> getAuthDomainNamesInOrder(String orgId) throws IAMException;

	/**
	 * To get the authentication mode for the given domain
	 * @param zaid - org-id
	 * @param domainName - auth-domain name
	 * @return - define the given auth-domain is mfa or sso enabled
	 * @throws IAMException
	 */
	public AccountsProto.Account.AuthDomain.MFAPolicy getMFAPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

	/**
	 * To check the incoming client is white listed or not for login
	 * @param zaid - org-id
	 * @param domainName - auth-domain name
	 * @param appStore - app store name
	 * @return value for the  {@link AccountsConstants#CLIENT_WHITELISTED_STATUS}
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	int getClientWhiteListedType(String zaid,String domainName,String appStore) throws IAMException;

	/**
	 * zaid is marked for zaidValidation. Unlike getClientWhiteListedType, this method carries no
	 * IAMAgentAPI annotation. It returns only the configuration; the parameter list comes from
	 * getJWTParams.
	 */
	AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

	/**
	 * Returns the JWTParams list for the domain, separate from getJWTConfiguration.
	 * updateJWTConfiguration writes both a params list and a pass-through list.
	 */
	List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

	/**
	 * Same zaid validation and lookup by domain name as the JWT getters. It has no agent
	 * annotation.
	 */
	public AccountsProto.Account.AuthDomain.PasswordPolicy getPasswordPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

	public int getUserDeviceStatus(String zaid,String deviceToken) throws IAMException;

	public List<String> getAuthorizedDevicesForAuthDomain(long zoid,String authdomain) throws IAMException;
}
