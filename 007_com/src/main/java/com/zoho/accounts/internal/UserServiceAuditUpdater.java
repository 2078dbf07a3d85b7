/*
 * Records, off the calling thread, that a user has started using a service. enQueue builds a task
 * and submits it to the audit executor; runTask later creates a user-app record and an audit entry
 * only when neither a used-account entry nor an existing user-app record is found. Failures are
 * logged, not thrown.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserServiceAuditUpdater extends NotificationTaskRunnable {

	private static final Logger LOGGER = Logger.getLogger(UserServiceAuditUpdater.class.getName());
	private long zuid = -1;
	private int serviceId = -1;
	private long time = -1;
	private String ipAddress = null;
	private Boolean isClientUser = false;
	private String userAgent = null;
	private String zaid = null;
	private int primarySigninMode = -1;
	UserServiceAuditUpdater(String zaid, long zuid, int serviceId, long time, String ipAddress, boolean isClientUser, String userAgent, int primarySigninMode){
		this.zaid = zaid;
		this.zuid = zuid;
		this.serviceId = serviceId;
		this.time = time;
		this.ipAddress = ipAddress;
		this.isClientUser = isClientUser;
		this.userAgent = userAgent;
		this.primarySigninMode = primarySigninMode;
	}

	public void runTask() {
		// -1 marks an unset id, so nothing runs without both ids or for client users; a missing
		// service name falls back to the numeric id as a string.
		if(zuid!=-1 && serviceId!=-1 && !isClientUser) {
			String appName = ProtoUtil.getServiceName(serviceId);
			try {
				appName = appName != null ? appName : String.valueOf(serviceId);
				UserAccount ua = Util.USERAPI.getUsedAccount(zuid, appName);
				if(ua==null) {
					// The POST and audit below run only when no record exists for this zuid under
					// the service id, so the audit accompanies only a newly created record.
					SystemResourceProto.UserApp uapp = (SystemResourceProto.UserApp) RestProtoUtil.GET(SystemResource.getUserAppURI(serviceId).getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.USERAPP.ZUID,zuid)).build());
					if(uapp==null) {
						SystemResourceProto.UserApp.Builder uaBuilder = SystemResourceProto.UserApp.newBuilder().setAppId(String.valueOf(serviceId)).setZuid(String.valueOf(zuid)).setIpAddress(ipAddress).setCreatedTime(time);
						// The primary sign-in mode travels as a URI attribute, not as a field of
						// the record.
						RestProtoUtil.POST(SystemResource.getUserAppURI().addAttribute("user.primary.signin.mode", primarySigninMode), uaBuilder.build());
						AuditProxy.getAuditAPI().doUserAppAudit(zaid, appName, String.valueOf(zuid), "User", ipAddress, time, userAgent, serviceId,primarySigninMode);
					}
				}
			} catch (IAMException ex) {
				// The flag defaults to "true"; errors are skipped only when it is turned off and
				// the code is Z102.
				boolean logsenable = Boolean.valueOf(AccountsConfiguration.getConfiguration("logsforuserapp.enable", "true")).booleanValue();
				if (logsenable || !"Z102".equals(ex.getErrorCodeObj().getErrorCode()))
				{
					LOGGER.log(Level.WARNING, "@@@@USERSERVICEAUDITUPDATER: error in proxy build auditAccountCreation for ZUID " + this.zuid, ex);
				}
			}catch(Exception e) {
				LOGGER.log(Level.SEVERE,"Exception in pushing audit", e);
			}
		}
	}
	
	public static void enQueue(String zaid, long zuid, int serviceId, long time, String ipAddress, boolean isClientUser, String userAgent, int primarySigninMode) {
		String appName = ProtoUtil.getServiceName(serviceId);
		// Tasks for the service name matched here are never queued, compared case-insensitively.
		if("AaaServer".equalsIgnoreCase(appName)) {
			return;
		}
		// The user agent is read from the current request now, with a limit argument of 240,
		// because runTask itself never reads a request.
		if(userAgent==null) {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			if(request!=null) {
				userAgent = com.zoho.accounts.internal.util.Util.getUserAgent(request, 240);
			}
		}
		UserServiceAuditUpdater usau = new UserServiceAuditUpdater(zaid,zuid,serviceId,time,ipAddress, isClientUser, userAgent,primarySigninMode);
		try{
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(usau);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@USERSERVICEAUDITUPDATER: Exception ",e);
		}
	}
	
	/**
	 * Treats the user as a non-client with no user agent and a sign-in mode of -1, so the agent
	 * comes from the current request when there is one.
	 */
	public static void enQueue(String zaid, long zuid, int serviceId, long time, String ipAddress) {
		enQueue(zaid, zuid, serviceId, time, ipAddress, false, null, -1);
		
	}
}
