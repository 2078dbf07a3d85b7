/*
 * Declares the close-account operations on an AppService, together with a static factory that
 * picks the implementation. getInstance(portal) returns the AppAccountAPIInvoker singleton when
 * portal.isAppAccount() is true and the ServiceOrgAPIInvoker singleton otherwise, so callers never
 * branch on the account kind themselves.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;

public interface AppServiceAPIInvoker
{
	void removeMember(AppService appAccount, String zuid) throws IAMException;

	void closeMember(AppService app, String zuid) throws IAMException;

	void closeApp(AppService appAccount) throws IAMException;

	/**
	 * Unlike the three methods above, the IAM-marking methods declare no checked exception.
	 */
	void updateAppAsClosedInIAM(AppService zac);

	void updateMemberAsClosedInIAM(AppService zac, User user);

	public static AppServiceAPIInvoker getInstance(AppService portal)
	{
		if(portal.isAppAccount())
		{
			return AppAccountAPIInvoker.getInstance();
		}
		
		return ServiceOrgAPIInvoker.getInstance();
	}
}
