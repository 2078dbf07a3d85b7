package com.zoho.accounts.scheduler;

import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.Util;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class ChildOrgStatsScheduler extends SchedulerSetUp{
	
	private static final Logger LOGGER = Logger.getLogger(ChildOrgStatsScheduler.class.getName());
	
	@Override
	public void execute(long jobID) throws Exception {
		// Sends the child org usage stats mail for the previous day, looked up by reflection
		long runningTimeStamp = Util.addDay(-1);
		// The class is resolved by name at runtime, so this file has no compile-time dependency on
		// it.
		Class<?> cosClz = Class.forName("com.zoho.accounts.datacenter.nic.ChildOrgStats");
		// The signature must be exactly (long, String), or the lookup throws out of execute.
		Method cosMethod = cosClz.getDeclaredMethod("sendChildOrgUsageStatsMail", new Class[] { long.class, String.class });
		cosMethod.invoke(cosMethod, runningTimeStamp, null);
		
	}

}
