/*
 * Records a user's first use of a service as an audit entry, doing the lookups on a background
 * executor instead of the caller's thread. The caller uses enQueue, which skips the server's own
 * service, fills in a missing user agent from the current request, and submits a new task to the
 * audit executor. Later, runTask checks two records for the user and app, and writes a user-app
 * audit entry only when neither exists. Fields are set once in the constructor and only read by
 * runTask.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserServiceAuditUpdater extends TaskRunnable {   
    
	private static final Logger LOGGER = Logger.getLogger(UserServiceAuditUpdater.class.getName());
	
	/**
	 * The value -1 or null means "not supplied"; runTask does nothing when zuid or serviceId is
	 * still -1.
	 */
	private long zuid = -1L;
	private int serviceId = -1;
	private long time = -1L;
	private String ipAddress = null;
	private Boolean isClientUser = false;
	private String userAgent = null;
	private String zaid = null;
	private int primarySigninMode = -1;
	
	
	/**
	 * Package-private, so other code creates tasks through enQueue, which also fills in the user
	 * agent.
	 */
	UserServiceAuditUpdater(String zaid, long zuid, int serviceId, long time, String ipAddress, boolean isClientUser, String userAgent, int primarySigninMode)
	{
		this.zaid = zaid;
		this.zuid = zuid;
		this.serviceId = serviceId;
		this.time = time;
		this.ipAddress = ipAddress;
		this.isClientUser = isClientUser;
		this.userAgent = userAgent;
		this.primarySigninMode = primarySigninMode;
	}
	
	public void runTask() 
	{
		// Client users are never audited here. isClientUser is a boxed Boolean, but the
		// constructor sets it from a primitive, so unboxing it here cannot meet a null.
		if(this.zuid != -1L && this.serviceId != -1 && !this.isClientUser)
		{
		    String appName = ProtoUtil.getServiceName(serviceId);
		    try {
		        UserAccount ua;
		        // A service id with no known name uses its numeric string as the app name, so
		        // service 42 becomes "42".
		        appName = appName != null ? appName : String.valueOf(serviceId);;
		        // A used-account record means this access is already known, so nothing is audited.
		        if((ua = Util.USERAPI.getUsedAccount(zuid, appName))==null)
		        {
		                // Second check: queries the service's user-app resource filtered by this
		                // zuid; a null result means the user has no user-app record either.
		                SystemResourceProto.UserApp uapp = (SystemResourceProto.UserApp) RestProtoUtil.GET(SystemResource.getUserAppURI(serviceId)
		                                .getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.USERAPP.ZUID, zuid)).build());
		                
		                if(uapp == null)
		                {
		                        // log in Audit
		                        AuditProxy.getAuditAPI().doUserAppAudit(zaid, appName, String.valueOf(zuid), "User", this.ipAddress, this.time, this.userAgent, this.serviceId,primarySigninMode);
		                }
		        }
			
		}catch (IAMException ex) {
		        // The flag defaults to "true" when unset. While it is on, every IAMException is
		        // logged; when it is off, only errors whose code is not Z102 are logged.
		        boolean logsenable = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("logsforuserapp.enable", "true"));
		        if(logsenable || !"Z102".equals(ex.getErrorCodeObj().getErrorCode()))
		        {
			    LOGGER.log(Level.WARNING, "@@@@USERSERVICEAUDITUPDATER: error in proxy build auditAccountCreation for ZUID "+this.zuid,ex);
			}
		}
		catch (Exception e) {
			// Any other failure is logged and swallowed, so the executor never sees an exception
			// from this task.
			LOGGER.log(Level.SEVERE, "Exception in pushing audit",e);
		}
	  }
	}
	public static void enQueue(String zaid, long zuid, int serviceId, long time, String ipAddress, boolean isClientUser, String userAgent, int primarySigninMode)
	{
		String appName = ProtoUtil.getServiceName(serviceId);
		// No audit task is created for the AaaServer service; the check ignores case, and a null
		// service name passes it.
		if(!"AaaServer".equalsIgnoreCase(appName))
		{
			// A user agent given by the caller is kept; otherwise it is read from the current
			// request when there is one, and stays null when there is none.
			if(userAgent == null)
			{
				HttpServletRequest request = IAMUtil.getCurrentRequest();
				if(request != null)
				{
					userAgent = com.zoho.accounts.internal.util.Util.getUserAgent(request, 240);
				}
			}
			UserServiceAuditUpdater usau = new UserServiceAuditUpdater(zaid, zuid, serviceId, time, ipAddress, isClientUser, userAgent, primarySigninMode);
			try
			{
				//Run the task
				TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(usau);
			}
			catch(Exception e)
			{
					// A failed submission is only logged, so callers never fail because auditing
					// could not be queued.
					LOGGER.log(Level.WARNING, "@@@@USERSERVICEAUDITUPDATER: Exception ", e);
			}
		}
	}
	/**
	 * Shorthand for a non-client user with no sign-in mode (-1); the user agent is taken from the
	 * current request.
	 */
	public static void enQueue(String zaid, long zuid, int serviceId, long time, String ipAddress)
	{
		enQueue(zaid,zuid, serviceId, time, ipAddress, false, null, -1);
	}
}
