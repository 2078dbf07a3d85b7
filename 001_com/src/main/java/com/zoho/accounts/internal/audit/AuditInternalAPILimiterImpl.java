/*
 * Every AuditInternalAPI call here has an empty body except doUserAppServiceOrgAudit, which acts
 * as a time-window gate on repeated user app service audits. That method resolves the incoming
 * ticket to its stored token value and hashes the app ID, app service ID, IP address and user
 * agent into one entry. It then looks up in the TICKET_AUX cache map when that entry was last
 * audited under the ticket. A repeat within the configured interval is refused with an
 * IAMException; otherwise the supplied audited time is written back under the same key and entry.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.CodecUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Has no instance fields. The dedup memory for doUserAppServiceOrgAudit lives entirely in the
 * TICKET_AUX cache map, so every instance of this class sees the same audited times.
 */
public class AuditInternalAPILimiterImpl implements AuditInternalAPI {

	/**
	 * Written to only when doUserAppServiceOrgAudit cannot resolve the ticket to its stored value.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditInternalAPILimiterImpl.class.getName());

	/**
	 * This method and each one up to doUserAppServiceOrgAudit ignore their arguments and return
	 * normally. Callers going through this implementation get no audit record, notification, cache
	 * write or exception from them.
	 */
	@Override
	public void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder, boolean isClientPortal) throws Exception {
		// do nothing
	}
	
	@Override
	public void doTransmailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType, String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
		// do nothing 
	}
	@Override
	public void doTransmailFailAudit(String zaid, String type, int sendBy, String appName, String email, int failCount, int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception {
		// do nothing 
	}
	
	@Override
	public void doMailSpamAudit(String email, String currentuserzuid, String mType, String from, String projName, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
		// do nothing 
	}
	
	@Override
	public void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName,
			String orgId, String adminZuid, JSONObject crmMarkData, String ipAddress) throws Exception 
	{
		// do nothing
	}
	
	@Override
	public void sendCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef, int employeeCount, String remoteIp) throws Exception 
	{
		// do nothing
	}
	
	@Override
	public void sendCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmails, String status) throws Exception 
	{
		// do nothing
	}
	
	@Override
	public void sendOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid, String ipAddress) throws Exception
	{
		// do nothing
	}
	
	@Override
	public void sendCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode, JSONObject customFieldsVsData, String adminZuid, String ipAddress) throws Exception 
	{
		// do nothing
	}

	@Override
	public void sendUserSignupNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid, String ipAddress, int primarySigninMode) throws Exception 
	{
		// do nothing
	}

	@Override
	public void doCampaignCRMSynFailedAudit(String email, String unsubscribeEmailList, int isDoubleOptin, String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException, int operationId, long auditedTime) throws Exception
	{
		// do nothing
	}
	
	@Override
	public void doUserUpdateAudit(String zaid, String zuid, String url, int status, long auditedTime, boolean isClientPortal) throws Exception
	{
		// do nothing
	}
	
	@Override
	public void doZidAudit(String zid, int type, long auditedTime, boolean isClientPortal) throws Exception
	{
		// do nothing
	}
	
	@Override
	public void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String orgId, String serviceName, String adminZuid) throws Exception 
	{
		// do nothing
	}
	
	@Override
	public void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid) throws Exception 
	{
		// do nothing
	}
	
	/**
	 * Sign-in failures are not counted here; the failure counters and the per-user failure record
	 * are updated by AuditInternalAPIPreHandlerImpl.
	 */
	@Override
	public void doSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, boolean isClientPortal) throws Exception {
		// do nothing
	}
	
	@Override
	public void doWebSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, boolean isClientPortal) throws Exception {
		// do nothing
	}
	
	@Override
	public void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder aca, boolean isClientPortal) throws Exception{
		//do nothing;
	}
	
	@Override
	public void doMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) throws Exception {
		//do nothing;
	}
	
	@Override
	public void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, Integer isActive, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
		//do nothing	
	}
	
	@Override
	public void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, int status, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
		// do nothing
	}
	
	@Override
	public void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, String userZuid, Integer userStatus, String userRole, Integer isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
		// do nothing
	}
	
	@Override
	public void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception{
		// do nothing
	}
	
	@Override
	public void doUserAppAudit(String zaid, String appName, String zuid, String zidType, String ipAddress, long auditedTime, String userAgent, int appId, int primarySigninMode) throws Exception {
		// do nothing
	}
	@Override
	public void doResourceAudit(AuditResourceProto.ResourceAuditTemplate ra, String userIp) throws Exception {
		//do nothing
	}
	
	@Override
	public void doOAuthAudit(String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation operation, long validatedTime, String appClientID,boolean isclientportal,int idp,String zlHost,String threadId,int vMode) throws Exception {
		//do nothing
	}
	
	@Override
	public void doMailClientFailedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type) throws Exception {
		//do nothing;
	}
	
	@Override
	public void doFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int indexedIntValue1, int indexedIntValue2, int indexedIntValue3, String indexedStringValue1, String unindexedStringValue2, boolean isClientPortal) throws Exception {
		//do nothing;
	}
	
	@Override
	public void doApiAudit(String zaid, String zuid, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, String servicesused, boolean isClientPortal) throws Exception {
		//do nothing
	}
	
	@Override
	public void doAccountValidateAudit(String zaid, String zuid, String loginName, long auditedTime, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceId, String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, AccountsAuditConstants.TicketType tokenType) throws Exception {
		//do nothing
	}
	
	@Override
	public void doAccountValidateAuditClient(String zaid, String zuid, String loginName, long auditedTime, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, AccountsAuditConstants.TicketType tokenType) throws Exception {
		//do nothing
	}
	
	@Override
	public void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId,
			String adminZuid, JSONObject crmMarkData, String portalName, String ipAddress) throws Exception {
		// do nothing
		
	}
	
	@Override
	public void doAccountAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, SignInParams params, long requestId) throws Exception {
		//do nothing
		
	}
	
	@Override
	public void doAccountAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, SignInParams params, long requestId) throws Exception {
		//do nothing
		
	}
	
	/**
	 * Works as a rate gate rather than an audit writer. When the entry may be audited, it records
	 * the new time and returns normally; when the same ticket and entry were audited within the
	 * interval, it throws IAP001. zaid, zuid, rawADT, parentAppServiceID, parentServiceID and
	 * referrer are not read.
	 */
	@Override
	public void doUserAppServiceOrgAudit(String zaid, String zuid, String ticket, String rawADT, Integer appID, String appServiceID, long parentAppServiceID, int parentServiceID, String ipAddress, String userAgent, String referrer, long auditedTime) throws Exception {
		
		// Replaces the caller's ticket with the value returned by getTokenPairDBValue before it
		// becomes the cache key; the original ticket string is not used afterwards.
		try {
			ticket = AccountsUtil.getTokenPairDBValue(ticket);
		} catch (IAMException e) {
			// A ticket that cannot be resolved ends the call quietly. Nothing is cached and no
			// IAP001 is thrown, so the caller sees the same outcome as an allowed audit.
			LOGGER.log(Level.WARNING, "@@@@AGENTAUDITUPDATER: Exception while fetching DB ticket", e);
			return;
		}

		//Cache the last audited time per ticket and entry
		MemCacheKey ticketKey = MemCacheConstants.getAppServiceAuditKey(ticket);	
		
		// A null user agent or app service ID becomes the literal "NULL", so the hash input has no
		// null element. A real value of "NULL" therefore hashes the same as a missing one. appID
		// is dereferenced by toString below and must not be null, while ipAddress is passed on as
		// given.
		userAgent = (userAgent == null) ? "NULL" : userAgent;
		appServiceID = (appServiceID == null) ? "NULL" : appServiceID;
		
		// Any change in app ID, app service ID, IP or user agent gives a different entry, so each
		// such combination has its own window under the same ticket.
		String entry = CodecUtil.sha512UsingBase64(new String[] {appID.toString(), appServiceID, ipAddress, userAgent});
		
		// A lookup that fails the IAMUtil.isValid check below is treated as never audited, and the
		// call is allowed.
		String lastAuditedTime = MemCacheUtil.getStringFromMap(MemCacheConstants.TICKET_AUX, ticketKey, entry);
		
		//reject the audit if the same entry was already audited within the interval
		long intervalInMs  = Integer.parseInt(AccountsConfiguration.getConfiguration("appservice.iam.server.audit.interval.mins", "30")) * 60 * 1000;
		
		// Window example with the default of 30 minutes: intervalInMs = 30 * 60 * 1000 =
		// 1,800,000. With a stored time T, a call at T + 1,200,000 ms falls inside the window and
		// gets IAP001, while a call at T + 1,860,000 passes. The bound is inclusive, so a gap of
		// exactly 1,800,000 is still refused. A non-numeric configuration value makes parseInt
		// throw NumberFormatException out of this method.
		if(IAMUtil.isValid(lastAuditedTime) && (System.currentTimeMillis() - IAMUtil.getLong(lastAuditedTime)) <= intervalInMs) {
			// Throwing leaves the stored time unchanged, so repeated refused calls do not push the
			// window forward. It still ends at the last accepted audit plus the interval.
			throw new IAMException(IAMException.IAMErrorCode.IAP001);
		}
		
		// The stored value is the caller's auditedTime, while the check above compares against the
		// server clock, so the window is measured from whatever time the caller passed. The read
		// goes through MemCacheUtil and the write through Util.cacheInternalAPI, both on
		// TICKET_AUX with the same ticket key and entry.
		Util.cacheInternalAPI.putStringInMap(MemCacheConstants.TICKET_AUX, ticketKey, entry, String.valueOf(auditedTime));
	}
}
