package com.adventnet.iam;

import com.zoho.accounts.IAMAPIAccessHandler;

/**
 * <p>Provides API to audit views.</p>
 * <p>
 * This API provides methods to
 * <ul>
 * <li>Get currently loggedin users count</li>
 * <li>Get failed login attempts</li>
 * </ul>
 */
public interface AuditAPIAgentCache
{
	/**
	 * To get the current organization statistics
	 * @param zaid - orgid
	 * @return - organization statistics
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public OrgStats getOrgStats(String zaid) throws IAMException;
}
