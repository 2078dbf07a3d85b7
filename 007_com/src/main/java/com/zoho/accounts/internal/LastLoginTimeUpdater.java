/*
 * Records a user's latest activity time on their user accounts properties as a background task.
 * enqueue builds a task from the zaid, zuid, time, IP and activity type and submits it to the user
 * accounts executor unless the system is in read-only mode. runTask later sets one timestamp field
 * chosen by the activity type, adding the login country for web logins, and writes the record with
 * POSTONPUT marked to skip auditing. Failures in submitting or running are logged as warnings and
 * never thrown.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LastLoginTimeUpdater extends NotificationTaskRunnable
{
	private static final Logger LOGGER = Logger.getLogger(LastLoginTimeUpdater.class.getName());
	private String zaid;
	private String zuid;
	private long lastActivityTime;
	private AccountsInternalConst.UserActivityType activityType;
	private String lastLoginIPAddress;
	/**
	 * Only WebLogin, PasswordVerify and OAuthApi set a field; any other activity type writes a
	 * builder with no fields set.
	 */
	public void runTask()
	{
		try
		{
			AccountsProto.Account.User.UserAccountsProperties.Builder userAccProp = AccountsProto.Account.User.UserAccountsProperties.newBuilder();
			switch(activityType) {
				case WebLogin:
					// A failed country lookup is logged, and the login time is still recorded.
					try {
						IPInfo ipInfo = IPInfo.getIPInfo(lastLoginIPAddress);
						if(ipInfo != null) {
							userAccProp.setLastLoginCountry(ipInfo.getCountryName());
						}
					}
					catch(Exception e) {
						LOGGER.log(Level.WARNING, "@@@@@LASTLOGINTIMEUPDATER: Exception while updating last logged in country:: {0}", e);
					}
					userAccProp.setLastLoginTime(lastActivityTime);
					break;
				case PasswordVerify:
					userAccProp.setLastPasswordVerifiedTime(lastActivityTime);
					break;
				case OAuthApi:
					userAccProp.setLastApiAccessTime(lastActivityTime);
					break;
			}
			// POSTONPUT with "exclude.audit" set, so these frequent updates stay out of the audit
			// trail.
			Accounts.getUserAccountsPropertiesURI(zaid, zuid).addAttribute("exclude.audit", "true").POSTONPUT(userAccProp.build());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"@@@@@LASTLOGINTIMEUPDATER: Exception while executing task :: {0}", e);
		}
	}

	public LastLoginTimeUpdater(String zaid, String zuid, long lastActivityTime, String lastLoginIP,AccountsInternalConst.UserActivityType activityType)
	{
		this.zaid = zaid;
		this.zuid = zuid;
		this.lastActivityTime = lastActivityTime;
		this.lastLoginIPAddress = lastLoginIP;
		this.activityType = activityType;
	}

	/**
	 * Treats the activity as a web login, so the IP is later used for the country lookup.
	 */
	public static void enqueue(String zaid, String zuid, long time,String lastLoginIP)
	{
		try 
		{
			enqueue(zaid, zuid, time, lastLoginIP, AccountsInternalConst.UserActivityType.WebLogin);
		}
		catch (Exception e)        
		{
			LOGGER.log(Level.WARNING,"@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: {0} ", e);
		}
	}
	public static void enqueue(String zaid, String zuid, long lastLoginTime,String lastLoginIP,AccountsInternalConst.UserActivityType activityType) 
	{
		try
		{
			// In read-only mode the update is dropped rather than queued.
			if(!Util.isReadOnlyMode())
			{
				TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.UserAccountsExecutor).submitTask( new LastLoginTimeUpdater(zaid, zuid, lastLoginTime, lastLoginIP,activityType));
			}
		}
		catch (Exception e)        
		{
			LOGGER.log(Level.WARNING,"@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: {0} ", e);
		}
	}
	
}
