/*
 * Feeds failed sign-in events into in-process statistics and per-user failure tracking, and
 * accepts every other AuditInternalAPI call without doing anything. doSignInFailedAudit and
 * doWebSignInFailedAudit both bump the shared USER-FAILDED-SIGNIN counter through the
 * AccountsSetup singleton. The first also counts the failure under its status code's message,
 * while the second instead hands the user and error code to UserAuditTaskRunnableUpdater. No
 * fields are kept, so all state lives in those two collaborators.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import org.json.JSONObject;

/**
 * Has no fields and no per-call memory, and contains no throw statement. Unlike
 * AuditInternalAPILimiterImpl, it never refuses a call on its own, including
 * doUserAppServiceOrgAudit.
 */
public class AuditInternalAPIPreHandlerImpl implements AuditInternalAPI{
	/**
	 * This method and each one up to doSignInFailedAudit ignore their arguments and return
	 * normally.
	 */
	@Override
	public void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder, boolean isClientPortal) throws Exception {
		// nothing to do
	}
	
	@Override
	public void doTransmailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType, String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
		// nothing to do
	}
	@Override
	public void doTransmailFailAudit(String zaid, String type, int sendBy, String appName, String email, int failCount, int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception {
		// nothing to do
	}
	
	@Override
	public void doMailSpamAudit(String email, String currentuserzuid, String mType, String from, String projName, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
		// do nothing 
	}

	@Override
	public void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName,
			String orgId, String adminZuid, JSONObject crmMarkData, String ipAddress) throws Exception 
	{
		// nothing to do
	}
	
	@Override
	public void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId,
			String adminZuid, JSONObject crmMarkData, String portalName, String ipAddress) throws Exception {
		// nothing to do
	}
	
	@Override
	public void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String orgId, String serviceName, String adminZuid) throws Exception 
	{
		// nothing to do
	}
	
	@Override
	public void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid) throws Exception 
	{
		// nothing to do
	}
	
	@Override
	public void sendCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef, int employeeCount, String remoteIp) throws Exception 
	{
		// nothing to do
	}
	
	@Override
	public void sendCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmails, String status) throws Exception 
	{
		// nothing to do
	}
	
	@Override
	public void sendOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid, String ipAddress) throws Exception
	{
		// nothing to do
	}
	
	@Override
	public void sendCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode, JSONObject customFieldsVsData, String adminZuid, String ipAddress) throws Exception 
	{
		// nothing to do
	}

	@Override
	public void sendUserSignupNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid, String ipAddress, int primarySigninMode) throws Exception 
	{
		// nothing to do
	}

	@Override
	public void doCampaignCRMSynFailedAudit(String email, String unsubscribeEmailList, int isDoubleOptin, String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException, int operationId, long auditedTime) throws Exception
	{
		// nothing to do
	}
	
	@Override
	public void doUserUpdateAudit(String zaid, String zuid, String url, int status, long auditedTime, boolean isClientPortal) throws Exception
	{
		// nothing to do
	}
	
	@Override
	public void doZidAudit(String zid, int type, long auditedTime, boolean isClientPortal) throws Exception
	{
		// nothing to do
	}

	/**
	 * Reads only errorCode. Login name, IDs, IP, service, referrer, user agent, time, cookie,
	 * request type and portal flag are ignored. Each failure adds one to two counters: the
	 * per-code one and the overall one.
	 */
	@Override
	public void doSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, boolean isClientPortal) throws Exception {
		// Converts the numeric code to a StatusCode so its message can name the counter. code is
		// dereferenced right away, so the call depends on getInstance returning an object for this
		// errorCode.
		IAMStatusCode.StatusCode code = IAMStatusCode.StatusCode.getInstance(errorCode);
		// The counter key is the message text, not the number, so different codes whose messages
		// match fall into one counter.
		AccountsSetup.getInstance().incrementAuditStats(code.getMessage());
		// The overall counter goes up after the per-code one; if the per-code step throws, this
		// one is not incremented for the call. doWebSignInFailedAudit uses the same key, so web
		// and non-web failures add up in one total.
		AccountsSetup.getInstance().incrementAuditStats("USER-FAILDED-SIGNIN");
	}

	/**
	 * Reads only zuid and errorCode. Unlike doSignInFailedAudit, it adds nothing to a per-code
	 * counter, so the per-code stats cover non-web failures only.
	 */
	@Override
	public void doWebSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, boolean isClientPortal) throws Exception {
		// The counter is bumped before the attempt is recorded, so if addFailureAttempt throws,
		// the counter has already been incremented for this call.
		AccountsSetup.getInstance().incrementAuditStats("USER-FAILDED-SIGNIN");
		// Passes the user ID and the raw error code on for per-user tracking. zuid is handed over
		// exactly as received, including when it is null.
		UserAuditTaskRunnableUpdater.addFailureAttempt(zuid,errorCode);
	}
	
	/**
	 * This method and every one after it ignore their arguments and return normally, with no stats
	 * or tracking update.
	 */
	@Override
	public void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder aca, boolean isClientPortal) throws Exception{
		//do nothing
	}
	
	@Override
	public void doMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) throws Exception {
		//do Nothing
	}
	
	@Override
	public void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, Integer isActive, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
		//do Nothing
	}
	
	@Override
	public void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, int status, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
		// do nothing
	}
	
	@Override
	public void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, String userZuid, Integer userStatus, String userRole, Integer isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
		//do Nothing		
	}
	
	@Override
	public void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception{
		// nothing to do
	}
	
	@Override
	public void doUserAppAudit(String zaid, String appName, String zuid, String zidType, String ipAddress, long auditedTime, String userAgent, int appId, int primarySigninMode) throws Exception {
		// nothing to do
	}
	
	@Override
	public void doResourceAudit(AuditResourceProto.ResourceAuditTemplate ra, String userIp) throws Exception {
		//do nothing
	}
	
	@Override
	public void doOAuthAudit(String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation operation,long validatedTime,String appClientID,boolean isclientportal,int idp, String zlHost,String threadId, int vMode) throws Exception {
		//do nothing
	}
	
	@Override
	public void doMailClientFailedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type) throws Exception {
		//do nothing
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
	public void doAccountAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, SignInParams params, long requestId) throws Exception {
		//do nothing
	}
	
	@Override
	public void doAccountAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, SignInParams params, long requestId) throws Exception {
		//do nothing	
	}
	
	/**
	 * Returns normally whatever the inputs. On this path there is no ticket lookup, no cache entry
	 * and no IAP001 refusal, unlike the same call in AuditInternalAPILimiterImpl.
	 */
	@Override
	public void doUserAppServiceOrgAudit(String zaid, String zuid, String ticket, String rawADT, Integer appID, String appServiceID, long parentAppServiceID, int parentServiceID, String ipAddress, String userAgent, String referrer, long auditedTime) throws Exception {
		// nothing to do
	}
}
