package com.adventnet.iam;

import com.zoho.accounts.IAMAPIAccessHandler;

/**
 * On-premise user and role administration, the "onpremiseuserapi" bean beside OnpremiseAPI.
 */
public interface OnpremiseUserAPI {

	/**
	 * addRole, assignRole and deleteUserRole are the only methods here marked with RoleConfig
	 * "restrict". Any new role-changing method added beside them would need the same annotation to
	 * be handled the same way by IAMAPIAccessHandler.
	 */
	@IAMAPIAccessHandler.RoleConfig(value = "restrict")
	public boolean addRole(String serviceName, String roleName, String roleDesc) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value = "restrict")
	public void assignRole(String serviceName, String[] loginNames, String roleName) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value = "restrict")
	public boolean deleteUserRole(String serviceName, String loginName, String roleName) throws IAMException;

	public boolean deleteUserName(long zuid, String userName) throws IAMException;

	public boolean updateOrgUserRole(long zuid, int userRole) throws IAMException;
}
