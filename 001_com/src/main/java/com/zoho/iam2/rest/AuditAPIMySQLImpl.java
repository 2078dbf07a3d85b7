/*
 * Records and reads account audit data: mail-client password checks, ticket and auth-token
 * validations, app-service validations, org sign-in statistics and resource change history.
 * Password-check audits first call updatePasswordVerifyAuditedTime, which keeps per-user state in
 * the USER memcache region: IP maps split by success or failure, a throttle record and an hourly
 * failure counter. The counter it returns sets how long a failed audit stays valid. Ticket and
 * auth-token audits write a per-ticket entry, keyed by service and IP, into the TICKET cache
 * region after auditing. Most scroll and iterator reads are not served here and throw Z101.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AppService;
import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.FailedLoginRecord;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.LoginRecordData;
import com.adventnet.iam.MailClientRecord;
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
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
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
 * Implements AuditInternalAPI on top of REST proto resources, memcache and direct SQL. The class
 * holds no instance fields, so every method works only from its arguments, configuration and the
 * caches.
 */
public class AuditAPIMySQLImpl extends Cacheable implements AuditInternalAPI{
	
	private static final Logger LOGGER = Logger.getLogger(AuditAPIMySQLImpl.class.getName()); 
	
	
	@Override
	public List<LoginRecord> getUserLoginHistory(long zuid, int month, int start, int limit) throws IAMException {
		User apiUser = Util.USERAPI.getUser(zuid);
		// The role check is skipped only when the configuration value is exactly the string
		// "true"; any other value, including the default "false", keeps it.
		if(!"true".equals(AccountsConfiguration.getConfiguration("disable.loginhistory.admin.check","false")) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser,true,true)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		// month counts back from now: 0 is the current month and 1 the previous one. Because the
		// year comes from the shifted time, going back past January also moves to the previous
		// year.
		LocalDateTime time = LocalDateTime.now().minusMonths(month);
		List<LoginRecord> loginRecord = Util.getLoginHistory(zuid, time.getMonthValue(), time.getYear(), start, limit);
		// The arguments are compared in reverse order, so larger start times sort first.
		Collections.sort(loginRecord,new Comparator<LoginRecord>() {
			@Override
			public int compare(LoginRecord l1, LoginRecord l2) {
				int res = Long.compare(l2.getStartTime(), l1.getStartTime());
				return res;
			}
		});
		return loginRecord;
	}


	/**
	 * Reads failed web sign-in audits for one ZUID with an offset and page size, after the same
	 * role check as getUserLoginHistory.
	 */
	public List<LoginRecord> getFailedLogins(long zuid, int start, int limit) throws IAMException {
		
		User apiUser = Util.USERAPI.getUser(zuid);
		if(!"true".equals(AccountsConfiguration.getConfiguration("disable.loginhistory.admin.check","false")) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser,true,true)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		AuditResourceProto.WebSignInFailedAudit[] failedAudit = (AuditResourceProto.WebSignInFailedAudit[]) RestProtoUtil.GETS(AuditResource.getWebSignInFailedAuditURI()
																	  .getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.WEBSIGNINFAILEDAUDIT.ZUID,zuid))
																	  .setLimit(start, limit).build());
		// A null result from the resource call is passed on as null, not as an empty list, so
		// callers must check for it.
		if(failedAudit == null) {
			return null;
		}
		return ProtoToZliteUtil.toLoginRecords(failedAudit);
	}
	
	
	/**
	 * Writes a success audit with the DEFAULT request type. Any exception is logged and swallowed,
	 * so callers never see an audit failure.
	 */
	public void passwordVerifySuccessAudit(String zaid, long zuid, String emailID, String serviceName,
			long auditedTime, String ipAddress, String userAgent, String operation) {
		try{
			CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(zaid, zuid + "", emailID, auditedTime, ipAddress,
																	serviceName , userAgent , AccountsAuditConstants.AuditRequestType.DEFAULT.getType());
			
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@@AGENT_SUCCESS_AUTHENTICATE: Error while auditing success authentication",e);	
		}	
		
	}
	
	
	/**
	 * Looks up the ZAID for the ZUID and then delegates. A failed lookup is logged here and no
	 * audit is written.
	 */
	public void passwordVerifySuccessAudit(long zuid, String emailID, String serviceName, long auditedTime,
			String ipAddress, String userAgent, String operation) {
		try {
			passwordVerifySuccessAudit(RestProtoUtil.getZAIDFromZUID(zuid), zuid, emailID, serviceName, auditedTime, ipAddress, userAgent, operation);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured!  :: ",e);
		}		
	}

	
	/**
	 * Delegates with isInternalReq set to false, so a successful check also sends the alert mail.
	 */
	public void passwordVerifyAudit(String zuid, String emailID, String serviceName, String ipAddress, String userAgent, long auditedTime, String status, boolean isPwdAuth){
		passwordVerifyAudit(zuid, emailID, serviceName, ipAddress, userAgent, auditedTime, status, isPwdAuth, false);
	}
	
	/**
	 * status works as a flag. Boolean.valueOf treats only "true", in any case, as success. Any
	 * other value, such as an error code name, takes the failure path. Every exception is logged
	 * and swallowed.
	 */
	public void passwordVerifyAudit(String zuid, String emailID, String serviceName, String ipAddress, String userAgent, long auditedTime, String status, boolean isPwdAuth, boolean isInternalReq)
	{
		try {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			
			if(Boolean.valueOf(status)) {
				// The IP map is updated before the audit is written. On success the returned
				// counter is not used.
				updatePasswordVerifyAuditedTime(zuid, ipAddress, status, auditedTime, true);
				// Internal requests skip the alert mail but are still audited.
				if(!isInternalReq) {
					SigninUtil.sendAlertMailForMailFetch(emailID, user, ipAddress, userAgent, serviceName, !isPwdAuth);
				}
				CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), zuid, emailID , auditedTime,
						ipAddress, serviceName, userAgent, AccountsAuditConstants.AuditRequestType.IS_AGENT.getType());
				Invoker.setCurrentUserToLogs(user.getZuid(), String.valueOf(user.getZOID()), ipAddress, userAgent);
			
			}
			else {
				// If status names a known error code, its status is audited. Otherwise, including
				// a null lookup, the invalid-password audit code is used.
				IAMException.IAMErrorCode error = IAMException.IAMErrorCode.getErrorCode(status);
				int errorCode = error!=null?IAMStatusCode.StatusCode.getStatus(error):IAMStatusCode.StatusCode.SIFA_INVALID_PASSWORD.getAuditCode();
				// The counter must be known before the audit is added because it scales the
				// validity below.
				int counter = updatePasswordVerifyAuditedTime(zuid, ipAddress, status, auditedTime, true);
				// The validity grows with repeated failures from the same IP. For example, with a
				// configured 30 minutes and a counter of 3, the record stays valid until
				// auditedTime plus 90 minutes.
				long auditValidity = auditedTime + (AccountsConfiguration.MAIL_CLIENT_FAILURE_AUDIT_VALIDITY.minsToMillSeconds() * counter);
				CSPersistenceAPIImpl.addMailClientPasswordFailedAudit(user.getZaid(), zuid, emailID, auditedTime, ipAddress, 
						serviceName, userAgent, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_VERIFY_APPPASSWORD.getValue(), errorCode,auditValidity,AccountsAuditConstants.AuditRequestType.IS_AGENT.getType());
				
				// Both log lines appear only when the debug.mailclient flag is on. The second logs
				// a constructed exception only to capture the error and a stack trace.
				if((boolean) AccountsConfiguration.getConfigurationTyped("debug.mailclient", false)) {
					LOGGER.log(Level.INFO,"@@@AuditAPIMySQLImpl - API Response to the Email {0}, {1}, {2}, {3}",new Object[] {emailID, status, ipAddress, userAgent});
					LOGGER.log(Level.INFO,"@@@AuditAPIMySQLImpl - password verify audit",new IAMException(error));
				}	
			}
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@@AGENT_FAILURE_AUTHENTICATE: Error while auditing failure authentication",e);	
		}
	}
	
	
	/**
	 * Records the request IP in the user's success or failure IP map as "auditedTime_counter" and
	 * returns that counter. The counter is 1 unless a recent failure entry for the same IP raises
	 * it. On failure it also updates the throttle record and the hourly failure counter.
	 */
	public static int updatePasswordVerifyAuditedTime(String zuid, String ipAddress, String status, long auditedTime, boolean isFromAgent) 
	{
		// Set when the throttle count restarts at 1. It later clears the IP list and gives the new
		// IP entry a finite expiry.
		boolean userFailureCountReset = false;
		int counter = 1;
		// The key includes the status flag, so success and failure IPs are kept in separate maps.
		MemCacheKey ipListKey = MemCacheConstants.getUserAccessedIpListKey(zuid, Boolean.valueOf(status));
		// usedIP is null when this IP has no entry yet. limit is the number of IPs already in the
		// map.
		String usedIP = MemCacheUtil.getStringFromMap(MemCacheConstants.USER, ipListKey, ipAddress);
		long limit = MemCacheUtil.getMapSize(MemCacheConstants.USER, ipListKey);
		if(!Boolean.valueOf(status)) {
			//throttle mechanism for mail fetch failure
			if(AccountsConfiguration.MAIL_CLIENT_INCREMENTAL_THROTTLE_ENABLED.toBooleanValue()) {
				MemCacheKey failureCountKey = MemCacheConstants.getMUFailureCountIncrThrottleKey(zuid);
				// The permanent block fires when a new IP would become the Nth failure IP. For
				// example, with a block limit of 5, four stored IPs plus a fifth unseen one write
				// the "mc_block" marker instead of a time and count.
				if (AccountsConfiguration.MAIL_CLIENT_PERMANENT_BLOCK_ENABLED.toBooleanValue() &&
					limit == AccountsConfiguration.MAIL_CLIENT_FAILURE_IPS_PERMANENT_BLOCK_LIMIT.toIntValue() -1 && 
					usedIP == null) 
				{ 
					//permanent block once a new failure ip reaches the permanent block limit
					MemCacheInternalUtil.putString(MemCacheConstants.USER, failureCountKey, "mc_block");
					LOGGER.log(Level.INFO,"@@@MailClient Failure Permanent block has been put for zuid: {0}, failureipsize: {1}", new Object[] {zuid, limit});

				}
				else {
					//incremental throttle applied here
					int watchDurationInHours = AccountsConfiguration.MAIL_CLIENT_FAILURE_WATCH_DURATION_HOURS.toIntValue();
					// The throttle record is stored as "lastFailureTime_count". When it is missing
					// or has no underscore, lastFailureTime stays 0 and count stays 1.
					String failureCount = MemCacheUtil.get(MemCacheConstants.USER, failureCountKey);
					long lastFailureTime = 0;	
					int count = 1;
					if (Util.isValid(failureCount) && failureCount.contains("_")) {
						String[] splitResp = failureCount.split("_");
						lastFailureTime = IAMUtil.getLong(splitResp[0]);
						count = IAMUtil.getInt(splitResp[1]);
					}
					int throttleLimit = AccountsConfiguration.MAIL_CLIENT_INCR_THROTTLE_LIMIT.toIntValue();
					// A count that is a multiple of throttleLimit means the user has just hit a
					// throttle. violationCount is how many throttles have been hit so far.
					if(count%throttleLimit == 0) {
						int violationCount = count/throttleLimit;
						// Once the number of violations reaches the configured maximum, the count
						// restarts at 1 and the user starts fresh.
						if (violationCount >= AccountsConfiguration.MAIL_CLIENT_MAX_THROTTLE_VIOLATION_LIMIT.toIntValue()) {
							LOGGER.log(Level.INFO,"@@@@Mailclient failure count reached the maximum throttle violation limit and count is reset now ZUID: {0}, COUNT: {1}", new Object[] {zuid, count});
							count = 1; // counter will reset as user serves the maximum throttle violation duration penalty
						}
						else {
							int throttleDurationInHours = AccountsConfiguration.MAIL_CLIENT_THROTTLE_DURATION_HOURS.toIntValue();
							// The release time is the last failure plus violationCount times the
							// throttle duration. For example, throttleLimit 5, count 10 and a
							// duration of 3 hours give violationCount 2 and a release 6 hours
							// after the last failure. A failure within the watch window after that
							// raises the count to 11; a later one resets it to 1.
							long releasedTimeFromPrevThrottle = lastFailureTime + (violationCount * TimeUnit.HOURS.toMillis(throttleDurationInHours));
							if(auditedTime - releasedTimeFromPrevThrottle < TimeUnit.HOURS.toMillis(watchDurationInHours)) {
								count++;
							}
							else {
								count = 1;
							}	
						}
					}
					else if(auditedTime - lastFailureTime < TimeUnit.HOURS.toMillis(watchDurationInHours)) {
						count++;
						// Only logs. The throttle length grows with each violation:
						// count/throttleLimit times the configured duration.
						if(count % throttleLimit == 0) {
							int currViolationCount = count / throttleLimit;
							LOGGER.log(Level.INFO,"@@@@Mailclient failure user ZUID:{0} met the throttle limit COUNT:{1} and will be throttled for next {2} hours", 
									new Object[] {zuid, count, currViolationCount * AccountsConfiguration.MAIL_CLIENT_THROTTLE_DURATION_HOURS.toIntValue()});
						}
					}
					else {
						count = 1; // counter will reset after user serves the watch duration as non violator
					}
					
					if (count == 1) {
						userFailureCountReset =true;	
					}
					// The record is rewritten on every failure with this failure's time, so the
					// watch window always runs from the latest failure.
					MemCacheInternalUtil.putString(MemCacheConstants.USER, failureCountKey, auditedTime + "_" + count);
				}
			}
			//throttle mechanism for mail fetch failure 
			MemCacheKey failureCountKey = MemCacheConstants.getUserMailFetchFailureCount(zuid);
			// A separate counter, independent of the incremental throttle setting. It is
			// incremented with a one-hour expiry argument and only logged once it goes more than
			// one past the throttle limit.
			long count = MemCacheInternalUtil.increment(MemCacheConstants.USER, failureCountKey, (int)TimeUnit.HOURS.toSeconds(1));
			if(count > AccountsConfiguration.MAIL_CLIENT_THROTTLE_LIMIT.toIntValue()+1) {
				LOGGER.log(Level.WARNING,"@@@@Mailclient failure which exceeds the throttle ZUID:{0}, COUNT:{1}", new Object[] {zuid, count});
			}
		}
		
		// A new IP is not stored once the map already holds the threshold number of IPs (500 by
		// default). The method then returns a counter of 1 and leaves the cache unchanged.
		if(usedIP == null && (limit >= (Long)AccountsConfiguration.getConfigurationTyped("mailclient.ipaddress.threshold.limit", 500L))) {
			if((boolean) AccountsConfiguration.getConfigurationTyped("debug.mailclient", false)) {
				LOGGER.log(Level.INFO,"@@@AuditAPIMySQLImpl - Skipped cache entry for the request zuid: {0}, status: {1}, ip_address: {2}, is_from_agnet: {3}",new Object[] {zuid, status, ipAddress, isFromAgent});
			}
			return counter;
		}
		// For a repeat failure IP whose entry is younger than the expiry days (1 by default), the
		// stored count plus one becomes the counter. For example, a stored count of 2 with a block
		// limit of 3 gives 3. Stale or malformed entries, or counts above the limit, leave the
		// counter at 1.
		if(!Boolean.valueOf(status) && usedIP != null)
		{
			String[] result = usedIP.split("_");
			if(result.length == 2 && auditedTime - IAMUtil.getLong(result[0]) < TimeUnit.DAYS.toMillis(((int)AccountsConfiguration.getConfigurationTyped("mailclient.failure.ipaddress.expiry.days", 1))))
			{
				int resCount = IAMUtil.getInt(result[1]);
				if(resCount <= AccountsConfiguration.MAIL_CLIENT_IP_BLOCK_LIMIT.toIntValue()) {
					counter = ++resCount;
				}
			}
		}
		// clear the entire ip list when user failure count reset
		if (AccountsConfiguration.MAIL_CLIENT_PERMANENT_BLOCK_ENABLED.toBooleanValue() && userFailureCountReset)
		{
			// Runs only with permanent blocking enabled. The reset drops every stored IP for this
			// status, so the permanent block limit counts again from zero.
			MemCacheInternalUtil.clear(MemCacheConstants.USER, ipListKey);
		}

		// The entry that fills the map up to the threshold gets a one-day expiry, so the full list
		// does not outlive that entry by more than a day.
		if(usedIP == null && limit == ((Long)AccountsConfiguration.getConfigurationTyped("mailclient.ipaddress.threshold.limit", 500L) - 1)) {
			LOGGER.log(Level.INFO,"@@@@AuditAPIMySQLImpl: {0} IP threshold limit reached for Zuid:{1}", new Object[] {Boolean.valueOf(status)?"Success":"Failure",zuid});
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER, ipListKey, ipAddress, auditedTime + "_" + counter, (int)TimeUnit.DAYS.toSeconds(1));
		}
		else {
			// allowed is the maximum violation count plus one.
			int allowedViolationLimit = AccountsConfiguration.MAIL_CLIENT_MAX_THROTTLE_VIOLATION_LIMIT.toIntValue() +1;
			// The window is the throttle duration times 1+2+…+allowed, the sum of throttles that
			// grow by one duration each time. For example, a maximum of 3 violations and 2 hours
			// give 2·4·5/2 = 20 hours.
			int permanentBlockWindowInHrs = ((AccountsConfiguration.MAIL_CLIENT_THROTTLE_DURATION_HOURS.toIntValue() * allowedViolationLimit) * (allowedViolationLimit + 1))/2 ;
			// Only a reset entry gets the window as its expiry. Other entries are stored with -1.
			int expiryInSec = userFailureCountReset ? (int)TimeUnit.HOURS.toSeconds(permanentBlockWindowInHrs) : -1;
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER, ipListKey, ipAddress, auditedTime + "_" + counter, expiryInSec);
		}
		return counter;
	}
	
	
	public boolean auditUserTicketValidate(Ticket ticket, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent) {
		// Delegates with no service domain and as a non-client user.
		return auditUserTicketValidate(ticket, loginName, serviceName, auditedTime, ipAddress, userAgent, null, false);
	}
	
	
	public boolean auditUserTicketValidate(Ticket ticket, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent, String serviceDomain, boolean isClientUser) {
		// Delegates with the IS_AGENT request type. The serviceDomain argument is not passed on,
		// so the referrer comes from the service.
		return auditUserTicketValidate(ticket, loginName, serviceName, auditedTime, ipAddress, userAgent, null, isClientUser, AccountsAuditConstants.AuditRequestType.IS_AGENT);
	}
	
	@Override
	public boolean auditUserTicketValidate(Ticket ticket, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent, String serviceDomain, boolean isClientUser, AccountsAuditConstants.AuditRequestType requestType) {
		try
		{
			String rawADT = null;
			// The audit digest stored on the ticket is used when present; otherwise it is computed
			// from the ZAID, ZUID and ticket.
			if (IAMUtil.isValid(ticket.getAuditDigest())) {
				rawADT = ticket.getAuditDigest();
			} else {
				rawADT = com.zoho.accounts.internal.util.Util.getDigestADT(ticket.getZaid(), ticket.getZuid(), ticket.getTicket());
			}
			boolean isAuditNeeded = false;
			// Only tickets with an idle timeout are queued for sign-out checking. A cached
			// last-access value of -1 means nothing is cached, and no entry is queued.
			if (ticket.getIdleSessionTimeOut() > 0) {
				long lastAccessedTime = IAMUtil.getLong(Util.cacheInternalAPI.getCache(MemCacheConstants.TICKET, MemCacheConstants.getLastAccesedTimeSuffix(rawADT)));
				if (lastAccessedTime != -1) {
					SignOutQueue.enq(ticket, rawADT, auditedTime, lastAccessedTime, ipAddress);
				}
			}

			// When canAudit says no, nothing below runs and false is returned. The idle-timeout
			// queueing above runs either way.
			isAuditNeeded = Util.canAudit(ticket.getTicket(), serviceName, ipAddress);
			if (isAuditNeeded)
			{
				IAMTransferer.updateLastAccessTime(rawADT, auditedTime);
				Service service = Util.SERVICEAPI.getService(serviceName);
				int serviceId = service != null ? service.getServiceId() : -1;
				String referrer = null;
				// A service domain other than the API ticket domain, compared without case,
				// becomes the referrer. Otherwise the service's host and port are used, or the raw
				// service name if the service is unknown.
				if(serviceDomain != null && !serviceDomain.equalsIgnoreCase(IAMProxy.getAPITicketDomain())) {
					referrer = serviceDomain;
				}
				else {
					referrer = (service!=null)?service.getHostNameWithPort():serviceName;
				}
				AccountsAuditConstants.TicketType tokenType = AccountsUtil.isTokenPairAPI(ticket.getTicket()) ? AccountsAuditConstants.TicketType.APT_TICKET : AccountsAuditConstants.TicketType.COOKIE_TICKET;
				// Client-portal users are audited with CLIENTPORTAL_VALIDATE and the raw ticket.
				// Other users are audited with VALIDATE and the digest, and with -1 as the service
				// id when the service is unknown.
				if (isClientUser)
				{
					AuditProxy.getAuditAPI().doAccountValidateAuditClient(ticket.getZaid(), ticket.getZuid(), loginName, System.currentTimeMillis(),
							AccountsConstants.AuditOperation.CLIENTPORTAL_VALIDATE, ipAddress, service.getHostNameWithPort(),
							service.getServiceId(), userAgent, ticket.getTicket(),IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), requestType, tokenType);
				}
				else
				{
					AuditProxy.getAuditAPI().doAccountValidateAudit(ticket.getZaid(), ticket.getZuid(), loginName,
							System.currentTimeMillis(), AccountsConstants.AuditOperation.VALIDATE, ipAddress,
							referrer, serviceId, userAgent, rawADT,IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), requestType, tokenType);
				}
				//put in the cache
				String ticketobj = ticket.getTicket();
				// The cache key uses the token-pair DB form of the ticket. The entry maps service
				// plus IP to the audit time.
				ticketobj = AccountsUtil.getTokenPairDBValue(ticketobj);
				MemCacheKey ticketKey = MemCacheConstants.getTicketAuditKey(ticketobj);
				String entry = MemCacheConstants.getTicketEntry(serviceName,ipAddress);
				Util.cacheInternalAPI.putStringInMap(MemCacheConstants.TICKET, ticketKey, entry, String.valueOf(auditedTime));
				
			
				try {				
					// Runs only for org users whose policy allows idle days. The property write is
					// throttled to at most once per grace period. For example, with a 1-day grace
					// a value stored 10 hours ago is kept and no write happens.
					if(ticket.isOrgUser() && IAMUtil.getInt(Util.getHighPriorityAuthPolicy(ticket.getZuid(),"IDLE_DAYS_ALLOWED")) > 0) {
						List<Long> zuid = new ArrayList<>();
						zuid.add(IAMUtil.getLong(ticket.getZuid()));
						Map<Long,List<AccountsProto.Account.User.Properties>> propValue = Util.USERAPI.getUserProperties(ticket.getZaid(), zuid);
						List<AccountsProto.Account.User.Properties> properties = null;
						String lastWebAccessedTimeStored = null;
						// With no properties returned, the stored time stays null. getLong then
						// yields 0, so the property is always written.
						if(propValue !=null) {	
							properties = propValue.get(IAMUtil.getLong(ticket.getZuid()));
							for(AccountsProto.Account.User.Properties property : properties) {
								if(property.getPropName().equalsIgnoreCase("last_web_accessed_time")) 
									lastWebAccessedTimeStored = property.getPropValue();
							}
						}
							
						long valueUpdatedTime =  AccountsUtil.getLong(lastWebAccessedTimeStored, 0);
						long time = System.currentTimeMillis();
					
						if(valueUpdatedTime != 0 && (time - valueUpdatedTime) <= TimeUnit.DAYS.toMillis(AccountsConfiguration.IDLE_DAYS_GRACE_PERIOD.toLongValue())) { 
							return isAuditNeeded;
						}
						Accounts.getPropertiesURI(ticket.getZaid(), ticket.getZuid(), "last_web_accessed_time").POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(String.valueOf(time)).build());
					}
					return isAuditNeeded;
					
				}catch (Exception e) {
					LOGGER.log(Level.WARNING,"@@@@AuditAPIMySQLImpl: Exception while adding last web accessed time",e);
					return isAuditNeeded;
				}
				
			}
			return isAuditNeeded;
		}
		catch(IAMException e)
		{
			// A failed audit is only logged, and execution falls through to return true.
			LOGGER.log(Level.WARNING,"@@@@AuditAPIMySQLImpl: Exception while fetching DB ticket",e);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"@@@@AuditAPIMySQLImpl: Exception while Auditing DB ticket",e);
		}
		// Reached only after an exception.
		return true;
	}


	/**
	 * Writes an ISC_VALIDATE audit for a non-empty ticket and then its cache entry. Invalid
	 * tickets are ignored.
	 */
	public void auditAuthTokenValidate(String zaid, String ticket, long zuid, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent, String scope, boolean internal, boolean isClientPortalUser) {
		if(Util.isValid(ticket)) {
			try {
				Service service = Util.SERVICEAPI.getService(serviceName);
				int serviceId = service != null ? service.getServiceId() : -1;
				AuditProxy.getAuditAPI().doApiAudit(zaid, String.valueOf(zuid), loginName, auditedTime, AccountsConstants.AuditOperation.ISC_VALIDATE, ipAddress, (service!=null)?service.getHostNameWithPort():serviceName, serviceId, userAgent, ticket, null, isClientPortalUser);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Error in auditing api audit",e);
			}
			// The cache entry is written even when the audit call failed. Unlike
			// auditUserTicketValidate, this key uses the raw ticket.
			MemCacheKey ticketKey = MemCacheConstants.getTicketAuditKey(ticket);
			String entry = MemCacheConstants.getTicketEntry(serviceName,ipAddress);
			Util.cacheInternalAPI.putStringInMap(MemCacheConstants.TICKET, ticketKey, entry, String.valueOf(auditedTime));
		}	
	}
	
	/**
	 * Resolves the ZAID from the ZUID and delegates. A failed lookup is logged and nothing is
	 * recorded.
	 */
	public void auditAuthTokenValidate(String ticket, long zuid, String loginName, String serviceName, long auditedTime, String ipAddress, String userAgent, String scope, boolean internal, boolean isClientPortalUser)
	{
		try {
			auditAuthTokenValidate(RestProtoUtil.getZAIDFromZUID(zuid), ticket, zuid, loginName, serviceName, auditedTime, ipAddress, userAgent, scope, internal, isClientPortalUser);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured!  :: ",e);
		}
	}
	
	
	/**
	 * Same as the overload above, with isClientPortalUser set to false.
	 */
	public void auditAuthTokenValidate(String ticket, long zuid, String loginName, String serviceName, long auidtedTime, String ipAddress, String userAgent, String scope, boolean internal) {
		try {
			auditAuthTokenValidate(RestProtoUtil.getZAIDFromZUID(zuid), ticket, zuid, loginName, serviceName, auidtedTime, ipAddress, userAgent, scope, internal, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured!  :: ",e);
		}	
	}

	/**
	 * The scroll and iterator reads from here to getMailClientFailureRecordIterator, and
	 * getResourceAuditChangesIterator, all throw Z101 without touching their arguments.
	 */
	@Override
	public ScrollVO<LoginRecordData> getLoginHistory(String zaid, String zuid, long fromTime, long toTime,
			LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int size) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}

	public ScrollVO<? extends VO> scroll(String scroll) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}

	public Iterator<LoginRecordData> getLoginHistoryIterator(String zaid, String zuid, long fromTime, long toTime,
			LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int size) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}

	public ScrollVO<FailedLoginRecord> getFailedLogins(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}

	public Iterator<FailedLoginRecord> getFailedLoginsIterator(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}
	
	public ScrollVO<MailClientRecord> getMailClientSuccessRecord(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}
	
	public Iterator<MailClientRecord> getMailClientSuccessRecordIterator(String zaid, String zuid, long fromTime,
			long toTime, int batchSize) throws IAMException{
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}
	
	public ScrollVO<MailClientRecord> getMailClientFailureRecord(String zaid, String zuid, long fromTime, long toTime,
			int batchSize) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}
	
	public Iterator<MailClientRecord> getMailClientFailureRecordIterator(String zaid, String zuid, long fromTime,
			long toTime, int batchSize) throws IAMException{
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}

	/**
	 * Audits a ticket's use of an app service. When appService is not valid, the app service id
	 * stays null and both parent ids stay -1. Every exception is logged and swallowed.
	 */
	public void auditUserAppServiceValidateAudit(String zaid, String zuid, String ticket, int appID, AppService appService, String ipAddress, String userAgent, String referrer, long auditedTime) {
		try {
			String rawADT = com.zoho.accounts.internal.util.Util.getDigestADT(zaid, zuid, ticket);
			
			String appServiceID = null;
			long parentAppServiceID = -1;
			int parentServiceID = -1;
			if(IAMUtil.isValid(appService)) {
				appServiceID = appService.getZid();
				parentAppServiceID = appService.getParentZaaid();
				int parentOrgTypeInteger = appService.getParentOrgType();
				// A parent org type of -1 means none, so no parent service lookup is made.
				AccountsConstants.OrgType parentOrgType = parentOrgTypeInteger != -1 ? AccountsConstants.OrgType.valueOf(parentOrgTypeInteger, true, true, true) : null;
				if(IAMUtil.isValid(parentOrgType)) {
					Service parentAppServiceService = IAMProxy._getIAMInstance().getServiceAPI().getService(parentOrgType.getServiceName());
					parentServiceID = parentAppServiceService != null ? parentAppServiceService.getServiceId() : -1;
				}
			}
			AuditProxy.getAuditAPI().doUserAppServiceOrgAudit(zaid, zuid, ticket, rawADT, appID, appServiceID, parentAppServiceID, parentServiceID, ipAddress, userAgent, referrer, auditedTime);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@AuditAPIMySQLImpl: Exception while auditing auditUserAppServiceValidateAudit",e);
		}
	}
	
	/**
	 * Counts password and passwordless users in an org and their second factors, reading users
	 * page by page with replica (slave) fetch. Any failure during counting is rethrown as Z101
	 * with the original message.
	 */
	public OrgStats getOrgStats(String zaid) throws IAMException {
		if(!IAMUtil.isValidZid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101,"Invalid ZOID");
		}
		Org orgObj = Util.ORGAPI.getOrg(Long.valueOf(zaid));
		if(orgObj == null) {
			LOGGER.log(Level.WARNING,"No Organization is available for this id ",zaid);
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		List<String> list = new ArrayList<String>();
		list.add(Accounts.RESOURCE.SIGNINPREFERENCE.table());
		list.add(Accounts.RESOURCE.PREFERENCE.table());
		Accounts.UserURI userURI = Accounts.getUserURI(zaid);
		userURI.setSubResources(list).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
		
		// FIRST_ counters describe users who sign in with a device. SECOND_ counters describe the
		// MFA method of password users.
		int pwdCount=0, pwdlessCount=0, firstPush=0, firstTOTP=0, firstScanQr=0, firstBio=0, secPush=0, secTOTP=0, secScanQr=0, secBio=0, secSMS=0, secYub=0, secGAuth=0;
		// primary MFA device with an app version other than "null" and "1.0"
		Criteria oneAuthV2 =  new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "null").and(new Criteria (Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "1.0")).and(new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, AccountsInternalConst.DeviceAuthMode.mfa.getIntValue())).and(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
		try {
			if(userURI != null) {
				// The URI pages through results. Each next() returns one batch of users.
				while(userURI.hasNext()) {
					AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) userURI.next();
					if(users != null && users.length > 0) {
						for(AccountsProto.Account.User user : users) {
							if(user != null) {
								AccountsProto.Account.User.SigninPreference preference = user.getSigninPreference();
								// Users whose default sign-in preference is device count as
								// passwordless only if a device matching the criteria above
								// exists. Users without such a device are counted in neither
								// total.
								if(preference != null && preference.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()) {
									AccountsProto.Account.User.UserDevice device = (AccountsProto.Account.User.UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getParent().getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true")
																							.getQueryString()
																							.setCriteria(oneAuthV2)
																							.build());
									if(device != null) {
										pwdlessCount++;
										if(AccountsInternalConst.BioType.isBio(device.getBioType())) {
											firstBio++;
										}
										
										// Only push, scanqr and totp are counted. Other options
										// add only to the totals above.
										AccountsInternalConst.DevicePrefOption preOption = AccountsInternalConst.DevicePrefOption.valueOf(device.getPrefOption());
										
										switch(preOption) {
										case push:
											firstPush++;
											break;
										case scanqr:
											firstScanQr++;
											break;
										case totp:
											firstTOTP++;
											break;
										}
									}
									
								}
								else {
									// Every user without the device preference counts as a
									// password user. Only those with TFA status 1 or 3 and a known
									// MFA preference add to the SECOND_ counters.
									pwdCount++;
									AccountsProto.Account.User.Preference pref = user.getPreference();
									if(pref != null && (pref.getUserTfaStatus() == 1 || pref.getUserTfaStatus() == 3)) {
										AccountsConstants.MFAPreference mfa = AccountsConstants.MFAPreference.valueOfInt(pref.getTfaPrefOption());
										if(mfa != null) {
											switch(mfa) {
											case SMS:
												secSMS++;
												break;
											
											case TOTP:
												secGAuth++;
												break;
												
											case HARDWARE_KEY:
												secYub++;
												break;
											case MYZOHO_APP:
											case MYZOHO_BIOMETRIC:
												// App-based MFA is broken down by the same
												// primary-device lookup used for passwordless users.
												AccountsProto.Account.User.UserDevice device = (AccountsProto.Account.User.UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getParent().getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true")
																										.getQueryString()
																										.setCriteria(oneAuthV2)
																										.build());
												if(device != null) {
													if(AccountsInternalConst.BioType.isBio(device.getBioType())) {
														secBio++;
													}
													AccountsInternalConst.DevicePrefOption preOption = AccountsInternalConst.DevicePrefOption.valueOf(device.getPrefOption());
													
													switch(preOption) {
													case push:
														secPush++;
														break;
													case scanqr:
														secScanQr++;
														break;
													case totp:
														secTOTP++;
														break;
													}
												}
												
											}
										}
									}
								}
							}
							else {
								LOGGER.log(Level.WARNING,"User Object is null",user);
							}
						}
					}
					else {
						LOGGER.log(Level.WARNING,"No users available",users);
					}
				}
			}
			// The map keys are the field names OrgStats is built from. Each count is stored as an
			// Integer.
			Map<String,Object> data = new HashMap<String,Object>();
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
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Error in getting details  :: ",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
	}
	
	public Iterator<ResourceAudit> getResourceAuditChangesIterator(String zaid, List<String> zuid,
			AccountsAuditConstants.ResourceType type) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101, "Method Not Supported here");
	}
	
	/**
	 * Builds a query from the profile-changes statement template, runs it against the
	 * resource-audit space and returns each row as a ResourceAudit with sanitized JSON. range must
	 * hold "endTime", "limit" and "start" as numeric strings. Otherwise the cast or parse fails,
	 * and the error is rethrown as AU002.
	 */
	public ScrollVO<ResourceAudit> getResourceAuditChanges(String zaid, List<String> zuid, AccountsAuditConstants.ResourceType resource_type, String instanceId, long time, VOMap<String> range) throws IAMException {
		try
		{
			long startTime = System.currentTimeMillis();
			String operation = "PUT";
			List<String> resources = Arrays.asList(resource_type.getValues());
			List<ResourceAudit> list = new ArrayList<ResourceAudit>();
			// instanceId is placed directly into the table name, so it is limited to letters,
			// digits and underscore.
			if(!isTableSuffix(instanceId))
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid instance id");
			}
			String sql = CSUtil.getStatement("select.resourceaudit.profilechanges");
			// The template's %s takes the table suffix. For example, instanceId "a1" gives "_a1".
			sql = String.format(sql, "_"+instanceId);
			RESTProperties properties = RESTProperties.getInstance("accounts");		
			String resourceSpace = properties.getResourceSpace(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table());
			if(zuid != null && !zuid.isEmpty())
			{
				// each id must be a numeric zuid before it is placed in the IN list
				List<String> escapedZuids = new ArrayList<String>();
				for(String id : zuid)
				{
					// Each non-null id must be a valid zid before it goes into the IN list. For
					// example, ids 11 and 22 become '11','22'.
					if(id != null && !IAMUtil.isValidZid(id))
					{
						throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid ZUID");
					}
					escapedZuids.add(id);
				}
				String list_str = "'" +StringUtils.join(escapedZuids, "','")+"'";
				sql = sql.replace("$range", list_str);
			}
			else
			{
				// Without ZUIDs the whole owner filter is removed. This works only if the template
				// contains exactly this text.
				sql = sql.replace("and OWNER_ZUID IN($range)", "");
			}
			String resourceStr = "'" +StringUtils.join(resources, "','")+"'" ;
			sql = sql.replace("$resource", resourceStr);
			long sTime = System.currentTimeMillis();
			// The query is bound with the PUT operation, the start time, the end time, the ZAID,
			// the limit and the start offset, in that order.
			ResultTableHandler rt = DBUtil.getResultTable(resourceSpace,sql, true, operation, time, Long.valueOf((String) range.get("endTime")), zaid, Integer.valueOf((String) range.get("limit")), Integer.valueOf((String) range.get("start")));
			if((boolean)AccountsConfiguration.getConfigurationTyped("debug.resourceauditchanges.enable", false))
			{
				LOGGER.log(Level.INFO, "time taken for DB fetch - ",System.currentTimeMillis()-sTime);
			}
			// NEW_DATA and OLD_DATA are JSON array strings. Each is parsed, cleaned and written
			// back as a string before the row becomes a ResourceAudit.
			if(rt != null && !rt.isEmpty())
			{
				for(Object[] values : rt.rows)
				{
					Map<String,Object> map = rt.convertToMap(values);
					if (map.get("NEW_DATA") != null) 
					{
						JSONArray array = new JSONArray((String) map.get("NEW_DATA"));
						array = modifyJSONData(array, resource_type);
						map.put("NEW_DATA", array.toString());
					}
					if (map.get("OLD_DATA") != null) 
					{
						JSONArray array = new JSONArray((String) map.get("OLD_DATA"));
						array = modifyJSONData(array, resource_type);
						map.put("OLD_DATA", array.toString());
					}
					ResourceAudit audit = new ResourceAudit(map);
					list.add(audit);
				}
			}
			// The page is wrapped with a null scroll id.
			ScrollVO<ResourceAudit> scroll = new ScrollVO<>(null, list);
			if((boolean)AccountsConfiguration.getConfigurationTyped("debug.resourceauditchanges.enable", false))
			{
				LOGGER.log(Level.INFO, "time taken for this api - ",System.currentTimeMillis()-startTime);
			}
			return scroll;
		}
		catch (Exception e)
		{
			// ResourceException maps to AU001. Everything else maps to AU002, including the
			// Invalid ZUID and invalid instance id errors thrown above.
			if(e instanceof ResourceException)
			{
				LOGGER.log(Level.WARNING, "Unable to fetch query", e);
				throw new IAMException(IAMException.IAMErrorCode.AU001, e);
			}
			else
			{
				LOGGER.log(Level.WARNING, "Exception while fetching data from table", e);
				throw new IAMException(IAMException.IAMErrorCode.AU002, e);
			}
		}
	}
	
	/**
	 * Returns false for null or for any character outside ASCII letters, digits and underscore.
	 */
	private static boolean isTableSuffix(String value)
	{
		if(value == null)
		{
			return false;
		}
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if(!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_'))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Changes the array in place and returns it. Each element must be a JSON object, or
	 * getJSONObject throws. The "parent" field is dropped from every object, and for PROFILE
	 * changes a password value is replaced with asterisks.
	 */
	private JSONArray modifyJSONData(JSONArray array, AccountsAuditConstants.ResourceType type)
	{
		for(int i = 0; i< array.length(); i++)
		{
			JSONObject json = new JSONObject();
			json = array.getJSONObject(i);
			json.remove("parent");
			if(type == AccountsAuditConstants.ResourceType.PROFILE && json.has("password"))
			{
				json.put("password", "*****");
			}
			array.put(i,json);
		}
		return array;
	}
}
