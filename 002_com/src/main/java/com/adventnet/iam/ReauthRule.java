/*
 * Holds the settings of one reauthentication rule: an interval, a flag to skip the login time and
 * an action ID, set by a constructor or setters and read back by getters.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConfiguration;

public class ReauthRule
{
	public static final String CODE = "code"; 
	public static final String LAST_REAUTH_TIME =  "lrt";
	/**
	 * Read from configuration each time an instance is built, so the no-argument constructor keeps
	 * it unless setReauthInterval changes it.
	 */
	private int reauthInterval  = AccountsConfiguration.PASSWORD_COOKIE_TOKEN_VALIDITY.toIntValue();
	private boolean skipLoginTime = false;
	private String actionID  = null;
	
	public ReauthRule()
	{
		
	}
	public ReauthRule(int reauthInterval, boolean skipLoginTime, String actionID)
	{
		this.reauthInterval = reauthInterval;
		this.skipLoginTime = skipLoginTime;
		this.actionID = actionID;
	}
	
	public boolean isSkipLoginTime()
	{
		return skipLoginTime;
	}
	
	public void setSkipLoginTime(boolean skipLoginTime)
	{
		this.skipLoginTime = skipLoginTime;
	}
	
	public void setReauthInterval(int reauthInterval)
	{
		this.reauthInterval = reauthInterval;
	}

	public void setActionID(String actionID)
	{
		this.actionID = actionID;
	}
	public int getReauthInterval()
	{
		return reauthInterval;
	}
	
	/**
	 * Returns the same field as isSkipLoginTime.
	 */
	public boolean skipLoginTime()
	{
		return skipLoginTime;
	}
	
	public String getActionID()
	{
		return actionID;
	}
	
}
