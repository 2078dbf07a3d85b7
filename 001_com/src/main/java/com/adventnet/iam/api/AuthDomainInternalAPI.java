package com.adventnet.iam.api;

import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsProto;

import java.util.List;

/***
 * Internal APIs
 *
 */
public interface AuthDomainInternalAPI extends AuthDomainAPI {
	
	/**
	 * Returns a list of AuthDomain names of an Organization in the preferred order
	 * @param zaid - Organization id
	 * @return List of AuthDomain names in preferred order
	 * @throws IAMException
	 */
	List<String> getAuthDomainNamesInOrder(long zaid) throws IAMException;
	
	/**
	 * Returns a list of AuthDomains related to all the organizations of the User
	 * @param zuid - Zuid of the user
	 * @param fetch_with_domains - to get AuthDomain details with associated domains basket of the organizations
	 * @return
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AuthDomain> getUserAuthDomains(long zuid, boolean fetch_with_domains) throws IAMException;
	
	/**
	 * Returns a list of AuthDomains related to all the organizations of the User
	 * AuthDomains details would be fetched with domains basket
	 * 
	 * @param zuid - Zuid of the user
	 * @return
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AuthDomain> getUserAuthDomains(long zuid) throws IAMException;

	/**
	 * Get's the authorized ips 
	 * @param zaid AppAccount ID of the user
	 * @param serviceTag to fetch the associated IP
	 * @param zuid zuid of the user
	 */
	List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(long zaid, String serviceTag, String zuid)throws IAMException;
    /**
     * Get's the authorized ips Of all the service.
     * @param zaid AppAccount ID of the user
     * @param zuid zuid of the user
     */
    List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(long zaid, String[] serviceTag, String zuid)throws IAMException;
    /**
     * allows to get all the authorized ips for the given zaid
     * @param zaid zaid of the user
     * @param zuid zuid of the user.
     */
    List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfOrg(long zaid,String zuid)throws IAMException;
    /**
     * Get's all the authorized ips for the given user
     *
     */
    List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfUser(long zaid, String authorizeIP,long zuid) throws IAMException;
    
       	
    /**
	 * It will return the list of AuthDomains of the given zaid.
	 * 
	 * @return List of AuthDomains
	 * @throws  IAMException
	 */
    List<AccountsProto.Account.AuthDomain> getAllAuthDomains(long zaid) throws IAMException;

	/**
	 * Deprecated, so callers compile with a warning, but every implementation must still provide
	 * it. zaid, module, compName and zuids are in the same order as in deleteUsers, so adding and
	 * removing a set of users use identical arguments. module and compName are adjacent Strings,
	 * and swapping them still compiles.
	 */
	@Deprecated
	/**
	 * Add the internal users to synced users
	 */
	boolean addUsers(long zaid, String module, String compName, Long[] zuids) throws IAMException;

	/**
	 * Mirror of addUsers, with the same parameter list and order. Deprecated.
	 */
	@Deprecated
	/**
	 * Remove the internal users from synced users
	 */
	boolean deleteUsers(long zaid, String module, String compName, Long[] zuids) throws IAMException;

}
