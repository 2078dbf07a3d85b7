/*
 * Records and reads audit data for sign-ins, mail-client password checks, ticket and token
 * validations, and per-organization sign-in statistics. It works through REST proto fetches, SQL
 * and persistence reads, memcache maps and the shared audit API that AuditProxy returns. The
 * password-verify audits depend on updatePasswordVerifyAuditedTime. That method keeps a per-user
 * map of IPs under the USER cache, with separate maps for success and failure, holding
 * "time_counter" strings plus failure-throttle counters. Its returned counter scales how long a
 * failure audit stays valid. The validation audits write a TICKET or TICKET_AUX cache entry
 * holding the audit time. Many scroll and iterator readers throw Z101 instead of returning data.
 */
package com.zoho.iam2.rest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.AuditSuccess;
import com.adventnet.iam.FailedLoginRecord;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.LoginRecordData;
import com.adventnet.iam.MailClientRecord;
import com.adventnet.iam.OAuthAuditSuccess;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgStats;
import com.adventnet.iam.ResourceAudit;
import com.adventnet.iam.ScrollVO;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Invoker;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.cache.IAMAuditLimiterUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.ResultTableHandler;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Cacheable and holds no instance state. Every method works only through its arguments,
 * static helpers and the shared cache and database back ends, so one instance can serve concurrent
 * calls.
 */
public class AuditAPIMySQLImpl extends Cacheable implements AuditInternalAPI{
	private static final Logger LOGGER=Logger.getLogger(AuditAPIMySQLImpl.class.getName());
	
	/**
	 * Unless the "disable.loginhistory.admin.check" setting is exactly "true", the target user
	 * must pass the role check or ACL01 is thrown. The month offset is counted back from now, and
	 * only that calendar month and year are passed on. For example, month=3 in January gives
	 * October of the previous year, because LocalDateTime rolls the year over. The list is sorted
	 * in place, newest start time first.
	 */
	@Override
	public List<LoginRecord> getUserLoginHistory(long zuid, int month,int start,int limit) throws IAMException {
		User apiUser = Util.USERAPI.getUser(zuid);
		if(!"true".equals(AccountsConfiguration.getConfiguration("disable.loginhistory.admin.check","false")) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, true, true) ) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		LocalDateTime time = LocalDateTime.now().minusMonths(month);
		List<LoginRecord> loginRecord = Util.getLoginHistory(zuid, time.getMonthValue(), time.getYear(), start, limit);
		// The comparator subtracts l1 from l2, which sorts in descending order. A long difference
		// beyond the int range is clamped to 1 or -1 so the sign survives the cast. For example, a
		// gap of 3,000,000,000 ms returns 1 instead of a wrapped negative number.
		Collections.sort(loginRecord,new Comparator<LoginRecord>() {
			@Override
			public int compare(LoginRecord l1, LoginRecord l2) {
				long res = l2.getStartTime()-l1.getStartTime();
			    return (int) (res > Integer.MAX_VALUE ? 1 : ( res < Integer.MIN_VALUE ? -1 : res));

			}
		});
		 return loginRecord;
	}

	/**
	 * Applies the same role check as getUserLoginHistory, then fetches web sign-in failure rows
	 * filtered by ZUID, with start and limit paging. When the fetch yields null, the method
	 * returns null rather than an empty list, so callers must null-check. Otherwise the proto rows
	 * are converted to LoginRecord objects.
	 */
	public List<LoginRecord> getFailedLogins(long zuid, int start, int limit)throws IAMException {
		
		User apiUser = Util.USERAPI.getUser(zuid);
		if (!"true".equals(
				AccountsConfiguration.getConfiguration("disable.loginhistory.admin.check", "false")) &&!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, true, true)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		AuditResourceProto.WebSignInFailedAudit[] failedAudit = RestProtoUtil.GETS(AuditResource.getWebSignInFailedAuditURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.WEBSIGNINFAILEDAUDIT.ZUID,zuid)).setLimit(start, limit).build());
		if(failedAudit == null) {
			return  null;
		}
		return ProtoToZliteUtil.toLoginRecords(failedAudit);
	}
	
	/**
	 * Writes a mail-client password-verify success row with the DEFAULT request type; the numeric
	 * zuid is turned into a string by concatenation. Any exception is logged and swallowed, so
	 * callers never see a failure here.
	 */
	public void passwordVerifySuccessAudit(String zaid, long zuid, String emailID, String serviceName,long auditedTime,String ipAddress, String userAgent, String operation) 
	{
		
		try
		{
				CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(zaid, "" + zuid, emailID, auditedTime, ipAddress, serviceName,userAgent,AccountsAuditConstants.AuditRequestType.DEFAULT.getType());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"@@@@AGENT_SUCCESS_AUTHENTICATE: Error while auditing success authentication",e);
		}
	}

	/**
	 * Resolves the account id from the zuid and then delegates. A failing lookup is logged and no
	 * audit is written.
	 */
	public void passwordVerifySuccessAudit(long zuid, String emailID, String serviceName,long auditedTime,String ipAddress, String userAgent, String operation) 
	{	
		try {
			passwordVerifySuccessAudit(RestProtoUtil.getZAIDFromZUID(zuid), zuid, emailID, serviceName, auditedTime, ipAddress, userAgent, operation);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occured!  :: ", e);
		}
	}

	/**
	 * Convenience overload that treats the call as external, so a success sends the alert mail,
	 * and stores no hashed password.
	 */
	public void passwordVerifyAudit(String zuid, String emailID, String serviceName, String ipAddress, String userAgent, long auditedTime, String status, boolean isPwdAuth) 
	{
		passwordVerifyAudit(zuid, emailID, serviceName, ipAddress, userAgent, auditedTime, status, isPwdAuth, false);
	}
	
	/**
	 * Overload that passes a null hashed password to the full variant.
	 */
	public void passwordVerifyAudit(String zuid, String emailID, String serviceName, String ipAddress, String userAgent, long auditedTime, String status, boolean isPwdAuth, boolean isInternalReq) 
	{
		passwordVerifyAudit(zuid, emailID, serviceName, ipAddress, userAgent, auditedTime, status, isPwdAuth, isInternalReq, null);
	}

	/**
	 * A success updates the success IP map, sends a mail-fetch alert unless the request is
	 * internal, writes an IS_AGENT success audit and binds the user to the log context. A failure
	 * updates the failure IP map and throttle counters first, then writes a failure audit whose
	 * validity grows with the returned per-IP counter. Every exception is logged and swallowed.
	 */
	public void passwordVerifyAudit(String zuid, String emailID, String serviceName, String ipAddress, String userAgent, long auditedTime, String status, boolean isPwdAuth, boolean isInternalReq, String hashedPassword) 
	{
		try 
		{
			User user = Util.USERAPI.getUserFromZUID(zuid);
			// Boolean.valueOf is true only for "true", in any letter case. Every other status,
			// including null, takes the failure branch and is read as an error-code name.
			if (Boolean.valueOf(status)) {
				updatePasswordVerifyAuditedTime(zuid, ipAddress, status, auditedTime, true);
				if (!isInternalReq) {
					SigninUtil.sendAlertMailForMailFetch(emailID, user, ipAddress, userAgent, serviceName,!isPwdAuth);
				}
				CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), zuid, emailID, auditedTime, ipAddress,serviceName, userAgent,AccountsAuditConstants.AuditRequestType.IS_AGENT.getType());
				Invoker.setCurrentUserToLogs(user.getZuid(), String.valueOf(user.getZOID()), ipAddress, userAgent);
			} 
			else {
				// A status that names a known IAM error code is mapped to its status code.
				// Anything else is audited as SIFA_INVALID_PASSWORD.
				IAMException.IAMErrorCode error = IAMException.IAMErrorCode.getErrorCode(status);
				int errorCode = error != null ? IAMStatusCode.StatusCode.getStatus(error)
						: IAMStatusCode.StatusCode.SIFA_INVALID_PASSWORD.getAuditCode();
				// The counter must be computed before the failure row is written, because it sets
				// the row's validity below.
				int counter = updatePasswordVerifyAuditedTime(zuid,ipAddress, status, auditedTime, true);
				// Validity is the configured minutes in milliseconds times the counter. For
				// example, 10 minutes with counter 3 gives auditedTime + 1,800,000 ms.
				long auditValidity = auditedTime + (AccountsConfiguration.MAIL_CLIENT_FAILURE_AUDIT_VALIDITY.minsToMillSeconds() * counter);
				CSPersistenceAPIImpl.addMailClientPasswordFailedAudit(user.getZaid(), zuid, emailID, auditedTime,ipAddress, serviceName, userAgent,AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_VERIFY_APPPASSWORD.getValue(), errorCode, auditValidity, AccountsAuditConstants.AuditRequestType.IS_AGENT.getType(), hashedPassword);

				// Debug-only logging, switched by the "debug.mailclient" setting. The IAMException
				// is logged to record a stack trace beside the message.
				if ((boolean) AccountsConfiguration.getConfigurationTyped("debug.mailclient", false)) 
				{
					LOGGER.log(Level.INFO,"@@@AuditAPIMySQLImpl - API Response to the Email {0}, {1}, {2}, {3}",new Object[] { emailID, status, ipAddress, userAgent });
					LOGGER.log(Level.INFO, "@@@AuditAPIMySQLImpl - password verify audit", new IAMException(error));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@@AGENT_FAILURE_AUTHENTICATE: Error while auditing failure authentication", e);
		}
	}

	/**
	 * Returns a per-IP failure counter, normally 1, and updates cache state as it goes. For
	 * failures it maintains an incremental throttle value of the form "lastFailureTime_count", or
	 * a permanent-block marker, plus an hourly failure count. It then stores this IP as
	 * "auditedTime_counter" in the user's IP map, unless the map is already at its size threshold
	 * and the IP is new. The caller uses the returned counter to scale failure-audit validity.
	 */
	public static int updatePasswordVerifyAuditedTime(String zuid, String ipAddress, String status, long auditedTime, boolean isFromAgent) {
		boolean userFailureCountReset = false;
		int counter = 1;

		// The key depends on the status, so success and failure IPs live in separate maps. usedIP
		// is this IP's stored "time_counter" value or null, and limit is the number of IPs already
		// in the map. Both are read once and reused below.
		MemCacheKey ipListKey = MemCacheConstants.getUserAccessedIpListKey(zuid, Boolean.valueOf(status));
		String usedIP = MemCacheUtil.getStringFromMap(MemCacheConstants.USER, ipListKey, ipAddress);
		long limit = MemCacheUtil.getMapSize(MemCacheConstants.USER, ipListKey);
		if (!Boolean.valueOf(status)) {
			if (AccountsConfiguration.MAIL_CLIENT_INCREMENTAL_THROTTLE_ENABLED.toBooleanValue()){
				MemCacheKey failureCountKey = MemCacheConstants.getMUFailureCountIncrThrottleKey(zuid);

				// Triggers when the map already holds one fewer IP than the permanent-block limit
				// and this IP is new, so this failure would add the last allowed IP. For example,
				// with a limit of 5 and 4 stored IPs, a fifth distinct IP writes "mc_block"
				// instead of a count.
				if (AccountsConfiguration.MAIL_CLIENT_PERMANENT_BLOCK_ENABLED.toBooleanValue() && (limit == AccountsConfiguration.MAIL_CLIENT_FAILURE_IPS_PERMANENT_BLOCK_LIMIT.toIntValue() - 1) && usedIP == null) {
					MemCacheInternalUtil.putString(MemCacheConstants.USER, failureCountKey, "mc_block");
					LOGGER.log(Level.INFO,"@@@MailClient Failure Permanent block has been put for zuid: {0}, failureipsize: {1}", new Object[] { zuid, limit });
				} 
				else {
					int watchDurationInHours = AccountsConfiguration.MAIL_CLIENT_FAILURE_WATCH_DURATION_HOURS.toIntValue();
					String failureCount = MemCacheUtil.get(MemCacheConstants.USER, failureCountKey);
					long lastFailureTime = 0l;
					int count = 1;
					// With no stored value, or one without an underscore, lastFailureTime stays 0
					// and count stays 1. The value is split as "time_count".
					if (Util.isValid(failureCount) && failureCount.contains("_")) {
						String[] splitResp = failureCount.split("_");
						lastFailureTime = IAMUtil.getLong(splitResp[0]);
						count = IAMUtil.getInt(splitResp[1]);
					}

					int throttleLimit = AccountsConfiguration.MAIL_CLIENT_INCR_THROTTLE_LIMIT.toIntValue();
					// A count that is an exact multiple of the throttle limit means the previous
					// failure completed a throttle step. violationCount is the number of steps so
					// far. Once it reaches the maximum violation limit, the count restarts at 1.
					if ((count % throttleLimit) == 0) {
						int violationCount = count / throttleLimit;
						if (violationCount >= AccountsConfiguration.MAIL_CLIENT_MAX_THROTTLE_VIOLATION_LIMIT.toIntValue()) {
							LOGGER.log(Level.INFO,"@@@@Mailclient failure count reached the maximum throttle violation limit and count is reset now ZUID: {0}, COUNT: {1}",new Object[] { zuid, count });
							count = 1;
						} 
						else {
							int throttleDurationInHours = AccountsConfiguration.MAIL_CLIENT_THROTTLE_DURATION_HOURS.toIntValue();
							// The release time is the last failure plus violationCount throttle
							// periods. For example, with a limit of 5, a stored count of 10,
							// 1-hour throttles and a 24-hour watch, the release is T+2h. A failure
							// at T+3h is 1h past release, inside the watch window, so the count
							// becomes 11.
							long releasedTimeFromPrevThrottle = lastFailureTime + (violationCount * TimeUnit.HOURS.toMillis(throttleDurationInHours));
							if ((auditedTime - releasedTimeFromPrevThrottle) < TimeUnit.HOURS.toMillis(watchDurationInHours)) {
								count++;
							} 
							else {
								count = 1;
							}
						}
					}
					else if ((auditedTime - lastFailureTime) < TimeUnit.HOURS.toMillis(watchDurationInHours)) {
						count++;
						if ((count % throttleLimit) == 0) {
							int currViolationCount = count / throttleLimit;
							LOGGER.log(Level.INFO,"@@@@Mailclient failure user ZUID:{0} met the throttle limit COUNT:{1} and will be throttled for next {2} hours",new Object[] { zuid, count, (currViolationCount * AccountsConfiguration.MAIL_CLIENT_THROTTLE_DURATION_HOURS.toIntValue()) });
						}
					} 
					else {
						count = 1;
					}

					// A count of 1 marks a fresh run. Later this clears the IP map when permanent
					// blocking is enabled, and it gives the IP entry a finite expiry.
					if (count == 1) {
						userFailureCountReset = true;
					}
					// Overwrites the throttle value with this failure's time and the new count. No
					// expiry is passed.
					MemCacheInternalUtil.putString(MemCacheConstants.USER, failureCountKey, auditedTime + "_" + count);
				}
			}

			// A separate counter, incremented with a one-hour (3600 s) argument. It only triggers
			// a warning once it passes the throttle limit plus one; it does not change the
			// returned counter.
			MemCacheKey failureCountKey = MemCacheConstants.getUserMailFetchFailureCount(zuid);
			long count = MemCacheInternalUtil.increment(MemCacheConstants.USER, failureCountKey, (int) TimeUnit.HOURS.toSeconds(1));
			if (count > (AccountsConfiguration.MAIL_CLIENT_THROTTLE_LIMIT.toIntValue() + 1)) {
				LOGGER.log(Level.WARNING,"@@@@Mailclient failure which exceeds the throttle ZUID:{0}, COUNT:{1}",new Object[] { zuid, count });
			}
		}

		// A new IP arriving when the map already holds the threshold (default 500) or more is not
		// stored. Because counter only changes for known IPs, the method returns 1 here.
		if (usedIP == null && limit >= (long) AccountsConfiguration.getConfigurationTyped("mailclient.ipaddress.threshold.limit", 500l)) {
			if ((boolean) AccountsConfiguration.getConfigurationTyped("debug.mailclient", false)) 
			{
				LOGGER.log(Level.INFO,"@@@AuditAPIMySQLImpl - Skipped cache entry for the request zuid: {0}, status: {1}, ip_address: {2}, is_from_agnet: {3}",new Object[] { zuid, status, ipAddress, Boolean.valueOf(isFromAgent) });
			}

			return counter;
		}

		// For a failure from a known IP whose entry is newer than the expiry days (default 1), the
		// counter becomes the stored count plus one. This applies only while that stored count is
		// at most the IP block limit; otherwise counter stays 1. For example, an entry "T_2" with
		// a block limit of 3 gives counter 3.
		if (!Boolean.valueOf(status) && usedIP != null) {
			String[] result = usedIP.split("_");
			if (result.length == 2 && ((auditedTime - IAMUtil.getLong(result[0])) < TimeUnit.DAYS.toMillis((int) AccountsConfiguration.getConfigurationTyped("mailclient.failure.ipaddress.expiry.days", 1)))) {
				int resCount = IAMUtil.getInt(result[1]);
				if (resCount <= AccountsConfiguration.MAIL_CLIENT_IP_BLOCK_LIMIT.toIntValue()) {
					counter = resCount + 1;
				}
			}
		}

		// When the throttle run restarted, the user's IP map is emptied before this IP is written,
		// so this IP becomes the map's only entry.
		if (AccountsConfiguration.MAIL_CLIENT_PERMANENT_BLOCK_ENABLED.toBooleanValue() && userFailureCountReset) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER, ipListKey);
		}

		// The new IP that brings the map exactly to the threshold is logged and stored with a
		// one-day expiry.
		if (usedIP == null && limit == (long) AccountsConfiguration.getConfigurationTyped("mailclient.ipaddress.threshold.limit", 500l) - 1) 
		{
			LOGGER.log(Level.INFO, "@@@@AuditAPIMySQLImpl: {0} IP threshold limit reached for Zuid:{1}",new Object[] { Boolean.valueOf(status).booleanValue() ? "Success" : "Failure", zuid });
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER, ipListKey, ipAddress,auditedTime + "_" + counter, (int) TimeUnit.DAYS.toSeconds(1));
		} 
		else {
			int allowedViolationLimit = AccountsConfiguration.MAIL_CLIENT_MAX_THROTTLE_VIOLATION_LIMIT.toIntValue() + 1;
			// The window is the sum of throttle periods 1..n, where n is the maximum violation
			// limit plus one: hours × n(n+1)/2. For example, 1-hour throttles with a limit of 3
			// give n=4 and 1×4×5/2 = 10 hours, which is 36,000 s.
			int permanentBlockWindowInHrs = (AccountsConfiguration.MAIL_CLIENT_THROTTLE_DURATION_HOURS.toIntValue() * allowedViolationLimit * (allowedViolationLimit + 1)) / 2;
			// Only a restarted run gets the finite window. Every other write, including every
			// success, passes -1 as the expiry.
			int expiryInSec = userFailureCountReset? ((int) TimeUnit.HOURS.toSeconds(permanentBlockWindowInHrs)): -1;
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER, ipListKey, ipAddress,auditedTime + "_" + counter, expiryInSec);
		}

		return counter;
	}
	
	/**
	 * Overload for callers with no service domain, treating the user as not a client-portal user.
	 */
	public boolean auditUserTicketValidate(Ticket ticket, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent) 
	{
		return auditUserTicketValidate(ticket, loginName, serviceName, auditedTime, ipAddress, userAgent, null, false);
	}
	/**
	 * Overload that fixes the request type to IS_AGENT.
	 */
	public boolean auditUserTicketValidate(Ticket ticket, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent, String serviceDomain, boolean isClientUser)
	{
		return auditUserTicketValidate(ticket, loginName, serviceName, auditedTime, ipAddress, userAgent, null, isClientUser, AccountsAuditConstants.AuditRequestType.IS_AGENT);
	}
	
	/**
	 * Derives the raw ADT from the ticket and sends a "UVA" stat. For non-server requests it can
	 * enqueue a sign-out for idle, user-agent or IP-location reasons. If Util.canAudit allows it,
	 * the method writes a validate audit, records the ticket/service/IP time in the TICKET cache,
	 * and refreshes the last-access data of live sessions. Any exception makes it return true.
	 */
	@Override
	public boolean auditUserTicketValidate(Ticket ticket, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent, String serviceDomain, boolean isClientUser, AccountsAuditConstants.AuditRequestType requestType)
	{
		try
		{
			String rawADT = null;
			long createdTime = ticket.getCreatedTime();
			String userTokenType = "Initial";
			// A ticket carrying an audit digest uses it directly. Otherwise the digest is derived
			// from account, user and ticket, and the stat subtype comes from the ticket's format.
			if(IAMUtil.isValid(ticket.getAuditDigest()))
			{
				rawADT = ticket.getAuditDigest();
				userTokenType = "AuditDigest";
			}
			else
			{
				String[] digestValue =  com.zoho.accounts.internal.util.Util.getAuditDigestADT(ticket.getZaid(), ticket.getZuid(), ticket.getTicket());
				rawADT = digestValue[0] ;
				userTokenType = getMIUserTicketType(ticket.getTicket());
			}

			sendStatsToMI("UVA",userTokenType);
			
			boolean isAuditNeeded = false;

			long lastAccessedTime = -1;
			boolean sessionTerminated = false;
			
			int idleTimeout = ticket.getIdleSessionTimeOut();
			// Token-pair API tickets are audited as APT tickets; everything else is treated as a
			// cookie ticket.
			AccountsAuditConstants.TicketType tokenType = AccountsUtil.isTokenPairAPI(ticket.getTicket()) ? AccountsAuditConstants.TicketType.APT_TICKET :AccountsAuditConstants.TicketType.COOKIE_TICKET;
			if( AccountsAuditConstants.AuditRequestType.IS_SERVER != requestType)
			{
				AccountsConstants.AuditOperation signoutCase = null;
				// The assignments sit inside the condition. Because of short-circuiting,
				// lastAccessedTime is fetched only when an idle timeout is set, and it stays -1
				// otherwise. sessionTerminated holds the idle check's result.
				if (idleTimeout > 0 && (sessionTerminated = SignOutQueue.isSessionIdle(rawADT, idleTimeout, auditedTime, lastAccessedTime= IAMTransferer.getLastAccessTime(rawADT)))) {
					signoutCase = AccountsConstants.AuditOperation.SIGN_OUT_IDLE_TIMEOUT;
				}
				else if (tokenType == AccountsAuditConstants.TicketType.COOKIE_TICKET) {//cookie only
					if (IAMSuspiciousValidation.isUserAgentMismatch(ticket.getUserAgent(), userAgent) && 
							(sessionTerminated = IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.isLogoutEnabled(ticket))) {
						signoutCase = IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.getSignoutAuditOperation();
					}
					else if (sessionTerminated = com.zoho.accounts.internal.util.Util.isIPLocationMismatch(ticket,ticket.getIpAddress(),ticket.getIPInfo(), ipAddress)) {
						signoutCase = IAMSuspiciousValidation.SuspiciousAttributes.IP_LOCATION.getSignoutAuditOperation();
					}
				}
				// Only a terminated session with a known sign-out reason is queued.
				if (sessionTerminated && signoutCase!=null) {
					SignOutQueue.enq(ticket.getZaid(), ticket.getZuid(), rawADT, ipAddress, userAgent, signoutCase);
				}
			}
			else
			{
				// Server requests skip all sign-out checks and take the last access time from the
				// ticket data's "LAT" value, defaulting to -1.
				lastAccessedTime = VO.getLong(ticket.getData(),"LAT",-1);
			}
			
			isAuditNeeded = Util.canAudit(ticket.getTicket(),serviceName, ipAddress);

			if(isAuditNeeded)
			{
				Service service = Util.SERVICEAPI.getService(serviceName);
				int serviceId = service != null ? service.getServiceId() : -1;
				String referrer = null;
				// A service domain other than the API ticket domain becomes the referrer.
				// Otherwise the referrer is the service host with port, or the raw service name
				// when the service is unknown.
				if(serviceDomain != null && !serviceDomain.equalsIgnoreCase(IAMProxy.getAPITicketDomain()))
				{
					referrer = serviceDomain;
				}
				else
				{
					referrer = service != null ? service.getHostNameWithPort() : serviceName;
				}

				// Client-portal users, whether flagged by the caller or by their account, get the
				// CLIENTPORTAL_VALIDATE operation and the service's own host and id.
				boolean iscp = com.zoho.accounts.internal.util.Util.isClientPortalUser(ticket.getZaid());
				if(!isClientUser && !iscp)
				{
					AuditProxy.getAuditAPI().doAccountValidateAudit(ticket.getZaid(), ticket.getZuid(), loginName, System.currentTimeMillis(), AccountsConstants.AuditOperation.VALIDATE, ipAddress, referrer, serviceId, userAgent, AuditHandler.digestTokenForWeb(ticket.getZuid(),rawADT,createdTime), IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), requestType, tokenType);
				}
				else
				{
					AuditProxy.getAuditAPI().doAccountValidateAuditClient(ticket.getZaid(), ticket.getZuid(), loginName, System.currentTimeMillis(), AccountsConstants.AuditOperation.CLIENTPORTAL_VALIDATE, ipAddress, service.getHostNameWithPort(), service.getServiceId(), userAgent, AuditHandler.digestTokenForWeb(ticket.getZuid(),rawADT,createdTime), IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), requestType, tokenType);
				}
				String ticketobj = ticket.getTicket();
                // The cache key uses the token-pair database value of the ticket, so both forms of
                // a ticket share one audit entry. The entry is keyed by service and IP, with the
                // audit time as its value.
                ticketobj = AccountsUtil.getTokenPairDBValue(ticketobj);
				MemCacheKey ticketKey = MemCacheConstants.getTicketAuditKey(ticketobj);
				String entry = MemCacheConstants.getTicketEntry(new Object[]{serviceName,ipAddress});
				Util.cacheInternalAPI.putStringInMap(MemCacheConstants.TICKET, ticketKey, entry, String.valueOf(auditedTime));
			
				// A session just queued for sign-out keeps its old last access time.
				if (!sessionTerminated) {
					IAMTransferer.updateLastAccessTime(rawADT, auditedTime);
					
					try {
						// Only for org users with an idle-days policy. last_web_accessed_time is
						// rewritten when it is missing, zero or older than the grace period in
						// days. For example, with a 1-day grace, a value 30 hours old is replaced
						// with now. Failures are logged here so they cannot change the return
						// value.
						if (ticket.isOrgUser() && ticket.getIdleDaysAllowed()>0) {
							List<Long> zuid = new ArrayList<>();
							zuid.add(IAMUtil.getLong(ticket.getZuid()));
							Map<Long,List<AccountsProto.Account.User.Properties>> propValue = Util.USERAPI.getUserProperties(ticket.getZaid(), zuid);
							List<AccountsProto.Account.User.Properties> properties = null;
							String lastWebAccessedTimeStored = null;
							if (propValue != null) {
								properties = propValue.get(IAMUtil.getLong(ticket.getZuid()));
								for (AccountsProto.Account.User.Properties property : properties) {
									if (property.getPropName().equalsIgnoreCase("last_web_accessed_time")) {
										lastWebAccessedTimeStored = property.getPropValue();
									}
								}
							}
							long valueUpdatedTime = AccountsUtil.getLong(lastWebAccessedTimeStored, 0L);
							
							long time = System.currentTimeMillis();
							if (valueUpdatedTime == 0 || (time - valueUpdatedTime > TimeUnit.DAYS.toMillis(AccountsConfiguration.IDLE_DAYS_GRACE_PERIOD.toLongValue()))) {
								Accounts.getPropertiesURI(ticket.getZaid(), ticket.getZuid(), "last_web_accessed_time").POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(String.valueOf(time)).build());
							}
						}
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "@@@@AuditAPIMySQLImpl: Exception while adding last web accessed time", e);
					}

				}
			}
			else if (!sessionTerminated && (idleTimeout > 0 && idleTimeout <= (int) AccountsConfiguration.getConfigurationTyped("minimum.idle.timeout.policy.mins", 30) ) && (boolean)AccountsConfiguration.getConfigurationTyped("enable.customized.lat.interval", false) )
			{
				// Reached only when no audit was needed, the session is alive, the idle timeout is
				// between 1 and the minimum policy (default 30 minutes), and customized intervals
				// are enabled. The last access time is refreshed once the org's interval has
				// passed. For example, with a 5-minute interval, an access at LAT+6 min updates
				// it.
				int latCacheIntervalInMins = Util.ORGAPI.getOrgPolicy(ticket.getZOID()).getSessionLATUpdateInMins();
				if (latCacheIntervalInMins > 0 && lastAccessedTime + TimeUnit.MINUTES.toMillis(latCacheIntervalInMins) < auditedTime )
				{
					IAMTransferer.updateLastAccessTime(rawADT, auditedTime);
				}
			}

			// The result tells the caller whether an audit was written on this call.
			return isAuditNeeded;
		}
		catch(IAMException e)
		{
			// Both exception branches return true, so a failure reads to the caller as if an audit
			// had been written.
			LOGGER.log(Level.WARNING, "@@@@AuditAPIMySQLImpl: Exception while fetching DB ticket", e);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@AuditAPIMySQLImpl: Exception while Auditing DB ticket", e);
			return true;
		}
		finally
        {
			// Runs on every exit path, including the catch returns, so the log context always gets
			// the ticket's user when a ticket was given.
			if(ticket != null )
			{
				LogsThreadLocal.setUserInfo(ticket.getTicket(),ticket.getZuid(),ticket.getZaid());
			}
        }
	}

	/**
	 * Does nothing for an invalid ticket. Otherwise it writes an ISC_VALIDATE API audit, logging
	 * any failure. It then records the audit time in the TICKET cache under the ticket and a
	 * service/IP entry; that write sits outside the try, so it happens even when the audit failed.
	 */
	public void auditAuthTokenValidate(String zaid, String ticket, long zuid, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent, String scope, boolean internal,boolean isClientPortalUser)
	{
		if(Util.isValid(ticket))
		{
			try
			{
				Service service = Util.SERVICEAPI.getService(serviceName);
				int serviceId = service != null ? service.getServiceId() : -1;
				AuditProxy.getAuditAPI().doApiAudit(zaid,String.valueOf(zuid), loginName, auditedTime,AccountsConstants.AuditOperation.ISC_VALIDATE,ipAddress , service != null ? service.getHostNameWithPort() : serviceName,serviceId, userAgent, ticket, null,isClientPortalUser);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Error in auditing api audit", e);
			}
			MemCacheKey ticketKey = MemCacheConstants.getTicketAuditKey(ticket);
			String entry = MemCacheConstants.getTicketEntry(new Object[]{serviceName,ipAddress});
			Util.cacheInternalAPI.putStringInMap(MemCacheConstants.TICKET, ticketKey, entry, String.valueOf(auditedTime));
                }
	 }


	/**
	 * Resolves the account id from the zuid and delegates; any failure, including in the lookup,
	 * is logged and swallowed.
	 */
	public void auditAuthTokenValidate(String ticket, long zuid, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent, String scope, boolean internal, boolean isClientPortalUser)
	{
		try
		{
			auditAuthTokenValidate(RestProtoUtil.getZAIDFromZUID(zuid), ticket, zuid, loginName, serviceName, auditedTime, ipAddress, userAgent, scope, internal, isClientPortalUser);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occured!  :: ", e);
		}
	}
	
	/**
	 * Same as the overload above, with the client-portal flag set to false.
	 */
	public void auditAuthTokenValidate(String ticket, long zuid, String loginName, String serviceName, long auidtedTime,String ipAddress, String userAgent, String scope, boolean internal) 
	{
		try
		{
			auditAuthTokenValidate(RestProtoUtil.getZAIDFromZUID(zuid), ticket, zuid, loginName, serviceName,auidtedTime, ipAddress, userAgent, scope, internal, false);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occured!  :: ", e);
		}
	}

	/**
	 * These scroll and iterator readers are not served by this implementation and always throw
	 * Z101.
	 */
	@Override
	public ScrollVO<LoginRecordData> getLoginHistory(String zaid, String zuid, long fromTime, long toTime,
			LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int size) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}

	public ScrollVO<? extends VO> scroll(String scroll) throws IAMException
	{
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}

	public Iterator<LoginRecordData> getLoginHistoryIterator(String zaid, String zuid, long fromTime, long toTime,
			LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int size) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}

	public ScrollVO<FailedLoginRecord> getFailedLogins(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}

	public Iterator<FailedLoginRecord> getFailedLoginsIterator(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}

	

	@Override
	public ScrollVO<MailClientRecord> getMailClientSuccessRecord(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}

	public Iterator<MailClientRecord> getMailClientSuccessRecordIterator(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException{
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}

	public ScrollVO<MailClientRecord> getMailClientFailureRecord(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException{
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}

	public Iterator<MailClientRecord> getMailClientFailureRecordIterator(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException{
		throw new IAMException(IAMException.IAMErrorCode.Z101,
				"Method Not Supported here");
	}
	
	/**
	 * Copies the app-service ids when the app service is valid; a parent id of -1 leaves the
	 * parent null. The limiter is keyed on the token-pair database value of the ticket, and its
	 * callback stores the audit time in TICKET_AUX. A refused call returns before any digest work.
	 * isSuspicious is always false, and failures are only logged.
	 */
	@Deprecated
	public void auditUserAppServiceValidateAudit(String zaid, String zuid, String ticket, int appID, AppService appService, String ipAddress, String userAgent, String pageURL, long auditedTime)
	{
		try
		{
			String appServiceID = null;
			int sOrgType = -1;
			String parentAppServiceID = null;
			int parentSorgType = -1;

			if(IAMUtil.isValid(appService))
			{
				appServiceID = appService.getZid();
				sOrgType = appService.getOrgType();
				if ( appService.getParentZaaid() != -1)
				{
					parentAppServiceID = String.valueOf(appService.getParentZaaid());
				}
				parentSorgType = appService.getParentOrgType();
			}
			String authToken = AccountsUtil.getTokenPairDBValue(ticket);
			boolean canAudit = IAMAuditLimiterUtil.canAuditForUserAppServiceOrgAudit(authToken, appID, appServiceID, ipAddress, userAgent, auditedTime, (ticketKey, subKey) -> Util.cacheInternalAPI.putStringInMap(MemCacheConstants.TICKET_AUX, ticketKey, subKey, String.valueOf(auditedTime)));
			if ( !canAudit)
			{
				return;
			}
			String[] digestValue =  com.zoho.accounts.internal.util.Util.getAuditDigestADT(zaid, zuid, ticket);
			String userTokenType = getMIUserTicketType(ticket);
			sendStatsToMI("UTV",userTokenType);
			// The derived digest array gives the raw value at index 0 and its creation time at
			// index 1. These are combined into the web token digest that is audited.
			String rawADT = AuditHandler.digestTokenForWeb(zuid,digestValue[0],IAMUtil.getLong(digestValue[1]));
            AccountsAuditConstants.TicketType tokenType = AccountsAuditConstants.TicketType.getTicketType(ticket);
			String receivingServerIp = com.zoho.accounts.internal.util.Util.getIpAddress();
            String receivingRequestId = LogsRequestThreadlocal.getRequestID();
			boolean isSuspicious = false;
			String remoteServerIP = null;

			// The remote server IP is filled in only when a current request is bound to the
			// thread.
			if(IAMUtil.getCurrentRequest() != null)
			{
				remoteServerIP = IAMUtil.getRemoteIPAddress(IAMUtil.getCurrentRequest());
			}

			AuditProxy.getAuditAPI().doUserAppServiceOrgAudit(zaid, zuid, rawADT, tokenType, null, ipAddress, userAgent, pageURL, null, auditedTime, appServiceID, sOrgType, parentAppServiceID, parentSorgType, appID, remoteServerIP, null, receivingServerIp, receivingRequestId, isSuspicious, null);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@AuditAPIMySQLImpl: Exception while auditing auditUserAppServiceValidateAudit", e);
		}
	}
	
	/**
	 * Called with an AuditSuccess whose user must be a Ticket; any other type fails the cast and
	 * the error is only logged. initAuditReceiveInServerInfo runs first, so whatever it sets up is
	 * in place before the audit's getters are read below.
	 */
	@Override
	public void auditUserAppServiceValidateAudit(AuditSuccess auditVO)
	{
		try
		{
			AuditSuccess temp = auditVO;
			AuditSuccess audit = temp;
			audit.initAuditReceiveInServerInfo();
			String appServiceID = null;
			int sOrgType = -1;
			String parentAppServiceID = null;
			int parentSorgType = -1;
            AppService appService = audit.getAppService();

			if(IAMUtil.isValid(appService))
			{
				appServiceID = appService.getZid();
				sOrgType = appService.getOrgType();
				if ( appService.getParentZaaid() != -1)
				{
					parentAppServiceID = String.valueOf(appService.getParentZaaid());
				}
				parentSorgType = appService.getParentOrgType();
			}
			else if(auditVO.isIAMRoleURL())
			{
				parentAppServiceID = "IAM_ROLE_URL";
			}
			Ticket ticket = (Ticket) audit.getUser();
			String rawADT = ticket.getAuditDigest();
			sendStatsToMI("UTV_Adt","AuditDigest");
			// Here the limiter is keyed on the ticket's audit digest, and the callback stores the
			// audit's own time in TICKET_AUX.
			boolean canAudit = IAMAuditLimiterUtil.canAuditForUserAppServiceOrgAudit(rawADT, audit.getServerAppID(), appServiceID, audit.getUserIpAddress(), audit.getUserAgent(), audit.getAuditedTime(), (ticketKey, subKey) -> Util.cacheInternalAPI.putStringInMap(MemCacheConstants.TICKET_AUX, ticketKey, subKey, String.valueOf(audit.getAuditedTime())));
			if ( !canAudit )
			{
				return;
			}
			// The digest and the MDM token are both masked with the ticket's zuid before they are
			// sent to the audit API.
			String maskedRawADT = AuditHandler.maskTokenDigest(ticket.getZuid(), rawADT);

            AccountsAuditConstants.TicketType tokenType = AccountsAuditConstants.TicketType.getTicketType(ticket.getTicket());
			String mdmToken = AuditHandler.maskTokenDigest(ticket.getZuid(), audit.getMDMToken());
			boolean isSuspicious = false;

			AuditProxy.getAuditAPI().doUserAppServiceOrgAudit(ticket.getZaid(), ticket.getZuid(), maskedRawADT, tokenType, audit.getRemoteIpAddress(), audit.getUserIpAddress(), audit.getUserAgent(), audit.getPageURL(), audit.getReferer(), audit.getAuditedTime(), appServiceID, sOrgType, parentAppServiceID, parentSorgType, audit.getServerAppID(), audit.getAgentIpAddress(), audit.getAgentRequestID(), audit.getAuditServerIpAddress(), audit.getAuditServerRequestID(), isSuspicious, mdmToken);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@AuditAPIMySQLImpl: Exception while auditing UserAppServiceValidateAudit", e);
		}
	}
	
	/**
	 * Returns the corresponding service ID of the given org type
	 */
	public static int getServiceIdForOrgType(int orgTypeId)
	{
		// Returns -1 when the org type does not resolve to a service.
		Service service = getServiceForOrgType(orgTypeId);
		return service != null ? service.getServiceId() : -1;
	}
	
	/**
	 * Returns the corresponding service object of the given orgTypeID
	 */
	public static Service getServiceForOrgType(int orgTypeId) {
		// Returns null when the org type id does not map to a known org type; otherwise it looks
		// up the service named by that type.
		AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(orgTypeId,true,true,true);
		if(orgType != null)
		{
			Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(orgType.getServiceName());
			return service;
		}	
		return null;

	}

	/**
	 * Copies the audit's token fields into a map under the keys OAuthToken is built from,
	 * including VALIDATED_TIME from the audit time. The zuid is null when the audit has no user. A
	 * missing device id becomes the string "null" through String.valueOf. The stored type entry
	 * must be an OAuthAgentAuditType or the cast fails.
	 */
	public void auditOauthAppServiceValidation(OAuthAuditSuccess audit)
	{
		audit.initAuditReceiveInServerInfo();
		Map<String, Object> map = new HashMap<>();
		map.put("USER_ZID", audit.get(OAuthAuditSuccess.AuditSuccessKeys.user_zuid));
		map.put("REFRESH_TOKEN", audit.get(OAuthAuditSuccess.AuditSuccessKeys.refresh_token));
		map.put("AUTHTOKEN", audit.get(OAuthAuditSuccess.AuditSuccessKeys.token));
		map.put("ZIT_TYPE", audit.get(OAuthAuditSuccess.AuditSuccessKeys.zidType));
		map.put("CLIENT_TYPE", audit.get(OAuthAuditSuccess.AuditSuccessKeys.clientType));
		map.put("v_Mode", audit.get(OAuthAuditSuccess.AuditSuccessKeys.vMode));
		map.put("CLIENT_ZID", audit.get(OAuthAuditSuccess.AuditSuccessKeys.clientZid));
		map.put("VALIDATED_TIME", audit.getAuditedTime());
		OAuthToken token = new OAuthToken(map);

		auditOauthAppServiceValidationInternal(audit.getUser() != null ? audit.getUser().getZuid() : null, token,audit.getTokenType(),audit.getAuditedTime(),audit.getUserIpAddress(),audit.getUserAgent(),audit.getServerAppID(),audit.getAppService(),audit.getReferer(),audit.isClientPortalRequest(),audit.getAgentRequestID(),String.valueOf((Object) audit.get(OAuthAuditSuccess.AuditSuccessKeys.DeviceId)),((AccountsConstants.OAuthAgentAuditType)audit.get(OAuthAuditSuccess.AuditSuccessKeys.type)));
	}

	/**
	 * Needs a current request carrying a "remoteService" attribute that names a known service; the
	 * app id is resolved from it. No device id or operation is passed on.
	 */
	@Deprecated
	public void auditOauthAppServiceValidation(String zuid, OAuthToken oAuthToken, IAMUtil.TokenType tokenType, long validatedTime, String ipAddress, String userAgent, AppService appService, String referrer, boolean isClientPortal, String remoteRequestId)
	{
		String appName = (String) IAMUtil.getCurrentRequest().getAttribute("remoteService");
		int appId = IAMProxy._getIAMInstance().getServiceAPI().getService(appName).getServiceId();
		auditOauthAppServiceValidationInternal(zuid,oAuthToken,tokenType,validatedTime,ipAddress,userAgent,appId,appService,referrer,isClientPortal,remoteRequestId,null, null);
	}
	/**
	 * Delegates with a null device id and a null operation, so the audit operation depends only on
	 * the token type.
	 */
	public void auditOauthAppServiceValidation(String zuid, OAuthToken oAuthToken, IAMUtil.TokenType tokenType, long validatedTime, String ipAddress, String userAgent, int appId, AppService appService, String referrer, boolean isClientPortal, String remoteRequestId)
	{auditOauthAppServiceValidationInternal(zuid,oAuthToken,tokenType,validatedTime,ipAddress,userAgent,appId,appService,referrer,isClientPortal,remoteRequestId,null, null);}
	/**
	 * Skips services whose per-service setting disables this audit. The parent app id is resolved
	 * only when a parent org type is set. zlHost is the current request's remote address, if any
	 * request is bound. Any exception is logged and swallowed.
	 */
	private static void auditOauthAppServiceValidationInternal(String zuid, OAuthToken oAuthToken, IAMUtil.TokenType tokenType, long validatedTime, String ipAddress, String userAgent, int appId, AppService appService, String referrer, boolean isClientPortal, String remoteRequestId, String deviceId, AccountsConstants.OAuthAgentAuditType operation)
	{
		try
		{
			String appName = IAMProxy._getIAMInstance().getServiceAPI().getService(appId).getServiceName();
			if(!(boolean)AccountsInternalConst.ServiceSpecificConfigurations.IS_OAUTH_APPSERVICE_AUDIT_ENABLED.getValue(appName))
			{
				return;
			}
			int parentAppID = -1;
			String appServiceID = null;
			String parentAppServiceID = null;
			int orgType = -1, parentOrgTypeInteger = -1;
			if(appService != null)
			{
				orgType = appService.getOrgType();
				appServiceID = appService.getZid();
				if( appService.getParentZaaid() != -1)
				{
					parentAppServiceID = String.valueOf(appService.getParentZaaid());
				}
				parentOrgTypeInteger = appService.getParentOrgType();
				if(parentOrgTypeInteger != -1)
				{
					parentAppID = getServiceIdForOrgType(parentOrgTypeInteger);
				}
			}
			String zlHost = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : null;
			String tokenHash = OAuth2Util.getTokenHash(oAuthToken.getAuthToken(),true);
			String zaid = oAuthToken.getUserZaid();
			String userZid = oAuthToken.getUserZID();
			String parentToken = (String) oAuthToken.getData().get("REFRESH_TOKEN");
			boolean isOrgOAuth = oAuthToken.getZIDType().isOrgZidType();
			AccountsInternalConst.OAuthConstants.OAuthClientType cType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(oAuthToken.getClientType());
			//For org based oauth tokens, the token's user zid is stored in the zaid column and the user zid comes from the given zuid
			if(isOrgOAuth || cType == AccountsInternalConst.OAuthConstants.OAuthClientType.APPACCOUNT_INTERNAL || cType.isExternalOrgModel()){
				zaid = userZid;
				userZid = IAMUtil.isValid(zuid) ? zuid :null;
			}
			// A null operation and the default case both map ZAPIKEY tokens to VALIDATE_API_TOKEN
			// and every other token type to VALIADTE_ACCESS.
			AccountsInternalConst.OAuthConstants.OAuthAuditOpeation auditOp = null;
			if(operation !=null){
				switch (operation){
					case normal_validate :
						auditOp = AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS;
						break;
					case custom_oauth_validate:
						auditOp = AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.CUSTOM_OAUTH_TOKEN_VALIDATE;
						break;
					case child_parent_validate:
						auditOp = AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.CHILD_PARENT_TOKEN_VALIDATE;
						break;
					case child_parent_api_key_validate:
						auditOp = AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.CHILD_PARENT_API_KEY_VALIDATE;
						break;
					case JWT_Normal:
						auditOp = AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.JWT_VALIDATE;
						auditOp = tokenType ==IAMUtil.TokenType.ZAPIKEY ? AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIDATE_API_TOKEN : AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS;
						break;
					default:
						auditOp = tokenType ==IAMUtil.TokenType.ZAPIKEY ? AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIDATE_API_TOKEN : AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS;
				}
			}else{
				auditOp = tokenType ==IAMUtil.TokenType.ZAPIKEY ? AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIDATE_API_TOKEN : AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS;
			}
			
			AuditProxy.getAuditAPI().doOAuthAudit(appName,oAuthToken.getClientZID(),oAuthToken.getClientType(),userZid, zaid,ipAddress, tokenHash, parentToken,null, userAgent,auditOp, oAuthToken.getValidatedTime(), null,isClientPortal, -1, zlHost, remoteRequestId,oAuthToken.getvMode().getvModeOrdinal(), null, referrer, appServiceID, parentAppServiceID, parentAppID, orgType, parentOrgTypeInteger);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception at Auditing",e);
		}
	}
	/**
	 * Throws O101 for an invalid id or an unknown org before any counting starts. It then pages
	 * through all users and tallies sign-in methods. Users whose default sign-in is device-based
	 * count as passwordless, along with their first-factor method. All other users count as
	 * password users, and their second factor is counted when TFA status is 1 or 3. Any failure
	 * during counting becomes Z101 carrying the message.
	 */
	@Override
	public OrgStats getOrgStats(String zaid) throws IAMException
    {
        if(!IAMUtil.isValidZid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101,"Invalid ZOID");
        }

        Org orgObj = Util.ORGAPI.getOrg(Long.valueOf(zaid));
        if(orgObj==null)  {
        	LOGGER.log(Level.WARNING, "No Organization is available for this id ",zaid);
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        List<String> list = new ArrayList<>();
        list.add(Accounts.RESOURCE.SIGNINPREFERENCE.table());
        list.add(Accounts.RESOURCE.PREFERENCE.table());
    	Accounts.UserURI userURI = Accounts.getUserURI(zaid);
		// The user fetch includes the sign-in preference and preference sub-resources and carries
		// the slave-fetch header.
		userURI.setSubResources(list).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");

		int pwdCount = 0;
		int pwdlessCount = 0;
		int firstPush = 0;
		int firstTOTP = 0;
		int firstScanQr = 0;
		int firstBio = 0;
		int secPush = 0;
		int secTOTP = 0;
		int secScanQr = 0;
		int secBio = 0;
		int secSMS = 0;
		int secYub = 0;
		int secGAuth = 0;

		// Matches only the primary MFA-mode device whose app version is neither the string "null"
		// nor "1.0". The same criteria select devices for both first- and second-factor counts.
		Criteria oneAuthV2 = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "null").
				and(new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "1.0")).
				and(new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, AccountsInternalConst.DeviceAuthMode.mfa.getIntValue())).
				and(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));

		try {
			if (userURI != null) {
				while (userURI.hasNext()) {
					AccountsProto.Account.User[] users = userURI.next();
					if (users != null && users.length > 0) {
						for (AccountsProto.Account.User user : users) {
							if (user != null) {
								AccountsProto.Account.User.SigninPreference preference = user.getSigninPreference();
								if (preference != null && preference.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()) {
									AccountsProto.Account.User.UserDevice device = RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getParent().getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true").getQueryString().setCriteria(oneAuthV2).build());
									// A passwordless user without a matching device is counted
									// nowhere. A bio device is counted on top of its push, scan-QR
									// or TOTP option, so one user can add to two FIRST_ counters.
									if (device != null) {
										pwdlessCount++;
										if (AccountsInternalConst.BioType.isBio(device.getBioType()))
											firstBio++;
										AccountsInternalConst.DevicePrefOption preOption = AccountsInternalConst.DevicePrefOption.valueOf(device.getPrefOption());
										switch (preOption) {
											case push :
												firstPush++;
												break;
											case scanqr :
												firstScanQr++;
												break;
											case totp :
												firstTOTP++;
												break;
											default :
												break;
										}
									}
								} else {
									pwdCount++;
									AccountsProto.Account.User.Preference pref = user.getPreference();
									// Only TFA status values 1 and 3 are tallied, and an unknown
									// preference option is skipped.
									if (pref != null && (pref.getUserTfaStatus() == 1 || pref.getUserTfaStatus() == 3)) {
										AccountsConstants.MFAPreference mfa = AccountsConstants.MFAPreference.valueOfInt(pref.getTfaPrefOption());
										if (mfa != null) {
											switch (mfa) {
												case SMS :
													secSMS++;
													break;
												case TOTP :
													secGAuth++;
													break;
												case HARDWARE_KEY :
													secYub++;
													break;
												case MYZOHO_APP :
												case MYZOHO_BIOMETRIC :
													// The app-based preferences need a second device
													// lookup to tell bio from push, scan-QR or TOTP.
													AccountsProto.Account.User.UserDevice device = RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getParent().getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true").getQueryString().setCriteria(oneAuthV2).build());
													if (device != null) {
														if (AccountsInternalConst.BioType.isBio(device.getBioType()))
															secBio++;
														AccountsInternalConst.DevicePrefOption preOption = AccountsInternalConst.DevicePrefOption.valueOf(device.getPrefOption());
														switch (preOption) {
															case push : secPush++;
																break;
															case scanqr : secScanQr++;
																break;
															case totp : secTOTP++;
																break;
															default :
																break;
														}
													}
													break;
												default :
													break;
											}
										}
									}
								}
							} else {
								LOGGER.log(Level.WARNING, "User Object is null", user);
							}
						}
					} else {
						LOGGER.log(Level.WARNING, "No users available", users);
					}
				}
			}
			// Every counter is always present in the map, with zero meaning no users of that kind.
			Map<String, Object> data = new HashMap<>();
			data.put("ZAID", zaid);
			data.put("PASSWORD_COUNT", pwdCount);
			data.put("PASSWORDLESS_COUNT", pwdlessCount);
			data.put("FIRST_PUSH", firstPush);
			data.put("FIRST_TOTP", firstTOTP);
			data.put("FIRST_SCANQR", firstScanQr);
			data.put("FIRST_BIO", firstBio);
			data.put("SECOND_PUSH", secPush);
			data.put("SECOND_TOTP", secTOTP);
			data.put("SECOND_SCANQR", secScanQr);
			data.put("SECOND_BIO", secBio);
			data.put("SECOND_SMS", secSMS);
			data.put("SECOND_YUB", secYub);
			data.put("SECOND_GAUTH", secGAuth);
			return new OrgStats(data);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Error in getting details  :: ",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
		}
    }

	/**
	 * Not served here; always throws Z101.
	 */
	public Iterator<ResourceAudit> getResourceAuditChangesIterator(String zaid, List<String> zuid,
			AccountsAuditConstants.ResourceType resourceType) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}

	/**
	 * Runs the "select.resourceaudit.profilechanges" SQL template against the resource audit
	 * space. The table suffix is "_" plus instanceId. Parameters are "PUT", time, then endTime,
	 * zaid, limit and start taken from mapValues. A missing or non-numeric value there fails the
	 * parse and is reported as AU002, and ResourceException becomes AU001. Each row's NEW_DATA and
	 * OLD_DATA JSON is cleaned before it is wrapped in a ResourceAudit.
	 */
	public ScrollVO<ResourceAudit> getResourceAuditChanges(String zaid,List<String> zuidList,AccountsAuditConstants.ResourceType resource_type,String instanceId,long time,VOMap<String> mapValues
			)
			throws IAMException {
		try {
			long startTime = System.currentTimeMillis();
			String operation = "PUT";
			List<String> resources = Arrays.asList(resource_type.getValues());
			List<ResourceAudit> list = new ArrayList<ResourceAudit>();
			String sql = CSUtil.getStatement("select.resourceaudit.profilechanges");
			// Only word characters (letters, digits and underscore) may reach the table name; an
			// empty id passes. A null id skips the check and formats as "_null".
			if (instanceId != null && !instanceId.matches("\\w*")) {
				throw new IllegalArgumentException("Invalid instance id");
			}
			sql = String.format(sql, "_" + instanceId);
			RESTProperties properties = RESTProperties.getInstance("accounts");
			String resourceSpace = properties.getResourceSpace(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table());
			List<Object> queryParams = new ArrayList<Object>(Arrays.asList(new Object[] { operation, time, Long.valueOf(mapValues.get("endTime")), zaid, Integer.valueOf(mapValues.get("limit")), Integer.valueOf(mapValues.get("start"))}));
			if(zuidList != null && !zuidList.isEmpty())
			{
				// Bind the values through placeholders at the position of $range
				int rangeIndex = sql.indexOf("$range");
				if (rangeIndex >= 0) {
					// The insertion index is the number of '?' before $range, clamped to the list
					// size. For example, with two '?' ahead and three zuids, $range becomes
					// "?,?,?" and the zuids are inserted at parameter index 2.
					int paramIndex = Math.min(StringUtils.countMatches(sql.substring(0, rangeIndex), "?"), queryParams.size());
					sql = sql.replace("$range", StringUtils.repeat("?", ",", zuidList.size()));
					queryParams.addAll(paramIndex, zuidList);
				}
			}
			else
			{
				// With no owner filter, the exact text "and OWNER_ZUID IN($range)" is removed; a
				// template that spelled it differently would keep the placeholder.
				sql = sql.replace("and OWNER_ZUID IN($range)", "");
			}
			// The resource type's values are quoted and joined, so ["A","B"] becomes 'A','B' and
			// is written into the SQL text rather than bound as parameters.
			String resourceStr = "'" + StringUtils.join(resources, "','") + "'";
			sql = sql.replace("$resource", resourceStr);
			long sTime = System.currentTimeMillis();				
			ResultTableHandler rt = DBUtil.getResultTable(resourceSpace, sql, true,
					queryParams.toArray());			
			if((boolean)AccountsConfiguration.getConfigurationTyped("debug.resourceauditchanges.enable",false))
			{
				LOGGER.log(Level.INFO, "time taken for DB fetch - ", (System.currentTimeMillis() - sTime));
			}						
			if (rt != null && !rt.isEmpty()) {
				for (Object[] values : rt.rows) {
					Map<String, Object> map = rt.convertToMap(values);
					if(map.get("NEW_DATA") != null)
					{
						JSONArray array = new JSONArray((String) map.get("NEW_DATA"));
						array = modifyJSONData(array, resource_type);
						map.put("NEW_DATA", array.toString());
					}
					if(map.get("OLD_DATA") != null)
					{
						JSONArray array = new JSONArray((String) map.get("OLD_DATA"));
						array = modifyJSONData(array, resource_type);
						map.put("OLD_DATA", array.toString());
					}
					ResourceAudit audit = new ResourceAudit(map);
					list.add(audit);
				}
			}
			// The list is wrapped with null as the ScrollVO's first argument, so every matching
			// row is returned in this single object.
			ScrollVO<ResourceAudit> scroll = new ScrollVO<ResourceAudit>(null, list);
			if((boolean)AccountsConfiguration.getConfigurationTyped("debug.resourceauditchanges.enable",false))
			{
				LOGGER.log(Level.INFO, "time taken for this api - ", (System.currentTimeMillis() - startTime));
			}
			return scroll;
		} catch (Exception e) {
			if (e instanceof ResourceException) {				
				LOGGER.log(Level.WARNING, "Unable to fetch query", e);
				throw new IAMException(IAMException.IAMErrorCode.AU001, e);
			} else {
				LOGGER.log(Level.WARNING, "Exception while fetching data from table", e);
				throw new IAMException(IAMException.IAMErrorCode.AU002, e);
			}
		}
	}

	/**
	 * The following method removes the "parent" key and masks the password value in the JSONData of the object.
	 * @param JSONArray array
	 * @param ResourceType type
	 * @return JSONArray array
	 */
	private JSONArray modifyJSONData(JSONArray array, AccountsAuditConstants.ResourceType type)
	{
		for(int index = 0; index < array.length(); index ++)
		{
			JSONObject json = new JSONObject();
			json = array.getJSONObject(index);
			json.remove("parent");
			if(type == AccountsAuditConstants.ResourceType.PROFILE && json.has("password"))
			{
				json.put("password", "*****");
			}
			array.put(index, json);
		}
		return array;
	}
	
	public ScrollVO<ResourceAudit> getResourceAuditData(String zaid, List<String> resourceField, List<String> zuid, List<String> owner_zuid, long fromTime, long toTime, List<String> operation, int size) throws IAMException {
	    throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}
	public ScrollVO<LoginRecordData> getLoginHistory(String zaid, String zuid, long fromTime, long toTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType opeationType, int batchSize,VOMap<Object> filter) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,"Method Not Supported here");
	}

	public Iterator<LoginRecordData> getLoginHistoryIterator(String zaid, String zuid, long fromTime, long toTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int batchSize, VOMap<Object> filter) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,"Method Not Supported here");
	}

	public Iterator<LoginRecordData> getLoginHistoryIterator(String zuid, long fromTime, long toTime, LoginRecordData.OperationType operationType, LoginRecordData.AccessType accessType, VOMap<Object> filter, int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,"Method Not Supported here");
	}


	/**
	 * To send stats to MI.
	 * @param type
	 * @param subType
	 */
	public static void sendStatsToMI(String type, String subType) {
		String statsType = "Audit_Receive_TokenType_" + type + "_" + subType;
		AccountsSetup.getInstance().incrementAuditStats(statsType);
	}

	/**
	 * To get the MI token type from the CS ticket.
	 * @param tpCookieOrAPITicket
	 * @return String - MI UserToken type
	 */
	public static String getMIUserTicketType(String tpCookieOrAPITicket) {
		String type = "Default";
		if(AccountsUtil.isTokenPairCookie(tpCookieOrAPITicket))
		{
			type = "Cookie";
		}
		else if (AccountsUtil.isTokenPairAPI(tpCookieOrAPITicket))
		{
			type = "API";
		}
		return type;
	}
	
	
	/**
	 * Returns null for an invalid list. A list of 1 to 100 zuids returns each zuid mapped to its
	 * latest login, API-access or password-verified time, or -1 when none is positive. Zuids not
	 * found map to the U161 error code. Found zuids are removed from the caller's list, so the
	 * list must be mutable. Any other size throws U161.
	 */
	public VOMap getUserLastAccessTime(List<String> zuidList) throws IAMException
	{
		if(IAMUtil.isValid(zuidList))
		{
			if(zuidList.size() <= 100 && zuidList.size() > 0)
			{
				VOMap latMap = new VOMap();
				
				List<String> tableNames = new ArrayList<String>();
				tableNames.add(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.sqlname());
				tableNames.add(Accounts.RESOURCE.USER.sqlname());
				
				try
				{
					// One query joins USER with its account-properties rows for all listed zuids,
					// read from the slave database.
					com.adventnet.ds.query.Criteria c = new com.adventnet.ds.query.Criteria(Column.getColumn(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USER.ZUID.column().toUpperCase()),zuidList.toArray(),Criteria.Comparator.IN.getOperatorType());
					SelectQuery sq = QueryConstructor.get(tableNames, tableNames, c);
					DataObject dO = DBUtil.getSlavePersistenceLite(AccountsService.Space.IAMDB.getDefaultValue()).get(sq);
					
					Iterator<Row> rows = dO.getRows(Accounts.RESOURCE.USER.sqlname());
					String columnNames[] = new String[] {Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_LOGIN_TIME.name(),Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_API_ACCESS_TIME.name(),Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_PASSWORD_VERIFIED_TIME.name()};
					
					while(rows.hasNext()){
						Row userRow = rows.next();
						Iterator<Row> userAccountsPropertiesRow = dO.getRows(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.sqlname(),userRow);
						while(userAccountsPropertiesRow.hasNext())
						{
							Row row = userAccountsPropertiesRow.next();
							Long latTime = null;
							for(String column : columnNames)
							{
								// Keeps the largest valid value of the three columns. For example,
								// login 100, API 200 and password-verify null give 200.
								if(IAMUtil.isValid(row.getLong(column))&&(!IAMUtil.isValid(latTime) || row.getLong(column)>latTime)){
									latTime = row.getLong(column);
								}
							}
							if(IAMUtil.isValid(latTime) && latTime > 0)
							{
								latMap.put(userRow.getString(Accounts.RESOURCE.USER.ZUID.name()),latTime);
							}
							else
							{
								latMap.put(userRow.getString(Accounts.RESOURCE.USER.ZUID.name()),-1);
							}
							zuidList.remove(userRow.getString(Accounts.RESOURCE.USER.ZUID.name()));
						}			
					}
					
					// Whatever is still in the list after the removals above had no properties
					// row.
					for(String zuid : zuidList)
					{
						latMap.put(zuid,IAMException.IAMErrorCode.U161);
					}
					return latMap;
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while get user account properties for last access time : ",e);
					throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.U161,"List size is Greater than a predefined size");
		}
		return null;
	}

	/**
	 * Not served here; always throws Z101.
	 */
	public ScrollVO<LoginRecordData> getLoginHistory(String zuid, long fromTime, long toTime, LoginRecordData.OperationType operationType, LoginRecordData.AccessType accessType, VOMap<Object> filter, int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101,"Method Not Supported here");
	}

	/**
	 * Not served here; always throws Z101.
	 */
	public ScrollVO<ResourceAudit> getResourceAuditData(String zaid, Criteria criteria, long fromTime, long toTime, int size) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}

  /**
   * Passes every argument straight to the audit API. There is no catch, so unchecked exceptions
   * reach the caller, unlike the other audit writers in this class.
   */
  @Override
  public void doRadiusAuthAudit(int orgType, String zaid, String zaaid, String zuid, String emailId, long auditedTime, String radiusClientIp, String macAddress, String ssid, String callingStationId, int statusCode, String hashedPassword, int auditFrom, JSONArray radiusAuditAttribues)
  {
    AuditProxy.getAuditAPI().doRadiusAuthAudit(orgType, zaid, zaaid, zuid, emailId, auditedTime, radiusClientIp, macAddress, ssid, callingStationId, statusCode, hashedPassword, auditFrom, radiusAuditAttribues);
  }
}
