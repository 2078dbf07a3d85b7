/*
 * Declares internal service-org operations layered on ServiceOrgAPI: migrating a user into another
 * org, adding members in bulk, listing child app services, and deprecated property and member
 * lookups keyed by a numeric service id.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.VO;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

public interface ServiceOrgInternalAPI extends ServiceOrgAPI
{
	@IAMAPIAccessHandler.LoggableInvokerParam
	public boolean migrateToOrg(int orgId,long srcuserid,long destuserid,long destorgid,String actuserid) throws IAMException;
	public boolean _addMembers(int orgId, long serviceOrgId, List<ServiceOrgMember> orgMemberList)throws IAMException;
	public Map<Integer,List<String>> getChildAppServices(int orgId, String appName)throws IAMException;
	
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam
	public VO getServiceOrgProperties(int servId, long Orgid) throws IAMException;
	
	/**
	 * This overload names the org by its numeric id, while the next names it by org name; both
	 * take the users as an array of boxed Long ids.
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam
	public List<ServiceOrgMember> getMembers(int servId, long orgid, Long[] usersid) throws IAMException;
	
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam
	public List<ServiceOrgMember> getMembers(int servId, String orgname, Long[] zuids) throws IAMException;
	

	
}
