/*
 * Hands out IAM API objects from IAMProxy's instance, scoped to an optional account id that is
 * fixed at construction. Subclasses use these getters instead of reaching IAMProxy directly. Most
 * getters pass the id through only when IAMUtil.isValid accepts it, and otherwise fall back to the
 * unscoped API. The service, app account and push getters never use the id.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.AppAccountAPI;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.AppServiceAPI;
import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthAPI;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.PushAPI;
import com.adventnet.iam.ServiceAPI;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.UserAPI;

public class AgentCache
{

	/**
	 * Set once by the constructor and never reassigned. A null or invalid value makes each
	 * checking getter return its unscoped API.
	 */
	private String zaid=null;

	public AgentCache(String zAid)
	{
		this.zaid=zAid;
	}

	public String getZaid()
	{
		return this.zaid;
	}

	public ServiceAPI getServiceAPI()
	{
		return IAMProxy._getIAMInstance().getServiceAPI();

	}

	public AppAccountAPI getAppAccountAPI()
	{
		return IAMProxy._getIAMInstance().getAppAccountAPI();
	}

	public ServiceOrgAPI getServiceOrgAPI()
	{
		// The getters below follow the same rule: a valid id selects the account-scoped API, and
		// anything else selects the default one.
		if(IAMUtil.isValid(zaid))
		{
			return IAMProxy._getIAMInstance().getServiceOrgAPI(zaid);
		}
		else
		{
			return IAMProxy._getIAMInstance().getServiceOrgAPI();
		}
	}

	/**
	 * get AppServiceAPI object based on the applied filter
	 * 
	 * @return AppServiceAPI
	 */
	public AppServiceAPI getAppServiceAPI(int serviceType)
	{
		if(IAMUtil.isValid(zaid))
		{
			return IAMProxy._getIAMInstance().getAppServiceAPI(zaid);
		}
		else
		{
			return IAMProxy._getIAMInstance().getAppServiceAPI();
		}
	}

	/**
	 * get UserAPI object based on the applied filter
	 * 
	 * @return UserAPI
	 */
	public UserAPI getUserAPI()
	{
		if(IAMUtil.isValid(zaid))
		{
			return IAMProxy._getIAMInstance().getUserAPI(zaid);
		}
		else
		{
			return IAMProxy._getIAMInstance().getUserAPI();
		}
	}

	public OAuthAPI getOAuthAPI()
	{
		if(IAMUtil.isValid(zaid))
		{
			return IAMProxy._getIAMInstance().getOAuthAPI(zaid);
		}
		else
		{
			return IAMProxy._getIAMInstance().getOAuthAPI();
		}
	}

	/**
	 * get AppAccountVOAPI object based on the applied filter
	 * 
	 * @return AppAccountVOAPI
	 */
	public AppAccountVOAPI getAppAccountVOAPI()
	{
		if(IAMUtil.isValid(zaid))
		{
			return IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid);
		}
		else
		{
			return IAMProxy._getIAMInstance().getAppAccountVOAPI();
		}
	}

	/**
	 * get OrgAPI object based on the applied filter
	 * 
	 * @return OrgAPI
	 */
	public OrgAPI getOrgAPI()
	{
		if(IAMUtil.isValid(zaid))
		{
			return IAMProxy._getIAMInstance().getOrgAPI(zaid);
		}
		else
		{
			return IAMProxy._getIAMInstance().getOrgAPI();
		}
	}

	public ClientPortalAPI getClientPortalAPI() throws IAMException
	{
		// Unlike the other scoped getters, this one does not check the id first. A null or invalid
		// id is handed to getClientPortalAPI as is.
		return IAMProxy._getIAMInstance().getClientPortalAPI(zaid);
	}
	
	/**
	 * get Push Notification API
	 * 
	 * @return PushAPI
	 */
	public PushAPI getPushAPI()
	{
		return IAMProxy._getIAMInstance().getPushAPI();
	}

}
