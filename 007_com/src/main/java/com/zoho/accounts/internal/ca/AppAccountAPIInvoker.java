/*
 * Carries out the account-management calls for an AppService that is an app account during account
 * closing. Removing a member and changing a member's status go through Util.appAccountAPI, keyed
 * by org type, ZID, the parsed ZUID and the app name. Closing the whole app goes through
 * Util.appAccountVOAPI. The three interface calls pass any IAMException to the caller. The two
 * IAM-marking methods log and swallow every exception, so a failure never interrupts the caller.
 * One instance is created eagerly and shared through getInstance, and the class keeps no mutable
 * state.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.iam2.rest.AppAccountVOAPIRestProtoImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountAPIInvoker  implements AppServiceAPIInvoker  {
	
	private static final Logger LOGGER = Logger.getLogger(AppAccountAPIInvoker.class.getName());
	
	/**
	 * Private so that the eagerly built INSTANCE below is the only object of this class.
	 */
	private AppAccountAPIInvoker()
	{
		
	}
	
	private static final AppAccountAPIInvoker INSTANCE = new AppAccountAPIInvoker();

	public static AppServiceAPIInvoker getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void removeMember(AppService appAccount, String zuid) throws IAMException
	{
		// Long.parseLong throws NumberFormatException for a null or non-numeric zuid. That
		// exception is unchecked, so it reaches the caller outside the declared IAMException.
		Util.appAccountAPI.removeAccountMember(appAccount.getOrgType(), appAccount.getZID(), Long.parseLong(zuid), appAccount.getAppName());
	}

	@Override
	public void closeMember(AppService appAccount, String zuid) throws IAMException
	{
		// Passes status value 2, whereas updateMemberAsClosedInIAM passes 4 to the same API.
		Util.appAccountAPI.changeAccountMemberStatus(appAccount.getOrgType(), appAccount.getZID(), Long.parseLong(zuid), appAccount.getAppName(), 2);
	}

	@Override
	public void closeApp(AppService appAccount) throws IAMException
	{
		Util.appAccountVOAPI.closeAppAccount(appAccount.getOrgType(), appAccount.getZID());
	}

	@Override
	public void updateAppAsClosedInIAM(AppService appAccount) {
		int orgType = appAccount.getOrgType();
		String zid = appAccount.getZid();
		// appId is used only in log messages; for example, orgType 3 and zid "100" give "3_100".
		String appId = orgType+"_"+zid;
		try {
			LOGGER.log(Level.WARNING, "@@@DeleteUser : Closing AppAccount. AppId:{0}", new Object[] {appId});
			// The cast requires the AppService to be an AppAccount. A ClassCastException from any
			// other kind is caught below like every other failure and is only logged.
			AppAccountVOAPIRestProtoImpl.updateAppAccountStatus((AppAccount) appAccount, 4);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating app-account status. AppId:" + appId, e);
		}
	}

	@Override
	public void updateMemberAsClosedInIAM(AppService appAccount, User user) {
		int orgType = appAccount.getOrgType();
		String zaaid = appAccount.getZid();
		String appId = orgType+"_"+zaaid;
		try {
			LOGGER.log(Level.INFO, "@@@DeleteUser : Closing Member in AppAccount. AppId:{0}, Zuid:{1}", new Object[] {appId, user.getZuid()});
			// Any failure here, including one from the API call, is logged at SEVERE and not
			// rethrown.
			Util.appAccountAPI.changeAccountMemberStatus(orgType, appAccount.getZID(), user.getZUID(), appAccount.getAppName(), 4);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating app-account member status. AppId:" + appId + ", Zuid:"+user.getZuid(), e);
		}
	}

}
