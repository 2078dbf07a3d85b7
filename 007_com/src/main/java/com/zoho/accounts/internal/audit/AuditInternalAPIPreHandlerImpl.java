/*
 * Implements the audit API so that nearly every call is an empty no-op and only the two sign-in
 * failure methods do anything. Both methods bump counters on the shared AccountsSetup instance
 * under one common failure key. doSignInFailedAudit also bumps a per-reason key taken from the
 * status code's message. doWebSignInFailedAudit instead records a failure attempt for the user
 * through UserAuditTaskRunnableUpdater. The class keeps no state of its own, and its methods
 * neither call each other nor need any call order.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Transferer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pre-handler invoked before the Kafka and DB audit storages.
 * Only sign-in failures are handled here (audit statistics and failure attempts);
 * all other audits are no-ops.
 */
public class AuditInternalAPIPreHandlerImpl implements AuditInternalAPI {

	/**
	 * Empty body: the SMS audit builder is neither read nor changed here, so it stays exactly as
	 * the caller built it.
	 */
	@Override
	public void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder, boolean isClientPortal) throws Exception {

	}

	/**
	 * No-op; none of the mail fields, including both message IDs, is checked, so null or empty
	 * values pass without error.
	 */
	@Override
	public void doTransmailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType, String from,
			String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal, String zaid) throws Exception {

	}

	/**
	 * No-op for failed mail deliveries; failCount and status feed no statistic here, unlike the
	 * sign-in failures further down.
	 */
	@Override
	public void doTransmailFailAudit(String zaid, String type, int sendBy, String appName, String email, int failCount,
			int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception {

	}

	/**
	 * Empty, so a spam report adds no counter and leaves every argument untouched.
	 */
	@Override
	public void doMailSpamAudit(String email, String currentuserzuid, String mType, String from, String projName, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {

	}

	/**
	 * The CRM notification methods from here through sendCRMPushData all have empty bodies, so no
	 * CRM push starts from this class and their JSON arguments are never read or modified.
	 */
	@Override
	public void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid,
			JSONObject crmMarkData, String ipAddress) throws Exception {
		
	}

	@Override
	public void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid,
			JSONObject crmMarkData, String portalName, String ipAddress) throws Exception {
		
	}

	@Override
	public void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String orgId, String serviceName, String adminZuid) throws Exception {
		
	}

	@Override
	public void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid) throws Exception {
		
	}

	@Override
	public void sendCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef, int employeeCount, String remoteIp, String signupEdition,
			String zipIp) throws Exception {
		
	}

	/**
	 * This overload is empty like the one above; the signupDetails map is neither iterated nor
	 * altered.
	 */
	@Override
	public void sendCRMSignupDataNotification(String zuid, String remoteIp, Map<String, String> signupDetails) throws Exception {
		
	}

	@Override
	public void sendCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmails, String status, String billingcountry,
			JSONObject updateData) throws Exception {
		
	}

	@Override
	public void sendOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid, String ipAddress) throws Exception {
		
	}

	@Override
	public void sendCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode, JSONObject customFieldsVsData, String adminZuid, String ipAddress)
			throws Exception {
		
	}

	@Override
	public void sendUserSignupNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid, String ipAddress, int primarySigninMode)
			throws Exception {
		
	}

	@Override
	public void sendCRMPushData(AccountsConstants.CRMDataPushType useCase, JSONObject crmPushData) throws Exception {
		
	}

	/**
	 * Empty; neither exception flag is read, so CRM or campaign sync failures are not counted
	 * here.
	 */
	@Override
	public void doCampaignCRMSynFailedAudit(String email, String unsubscribeEmailList, int isDoubleOptin, String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException, int operationId, long auditedTime) throws Exception {

	}

	/**
	 * No-op for user updates; status and auditedTime are ignored.
	 */
	@Override
	public void doUserUpdateAudit(String zaid, String zuid, String url, int status, long auditedTime, boolean isClientPortal) throws Exception {

	}

	/**
	 * Handles a failed web sign-in with two side effects and ignores every other argument,
	 * including invalidInput and inputType. The counter is bumped first, so if recording the
	 * failure attempt throws, the statistic is already counted and the exception reaches the
	 * caller.
	 */
	@Override
	public void doWebSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent,
			Long createdTime, int errorCode, String signinTrackCookie, int requestType, String clientId, boolean isClientPortal, AccountsConstants.IdentityProvider idp,
			String invalidInput, AccountsConstants.SignInPrimaryModes inputType) throws Exception {
		// Uses the same fixed key as doSignInFailedAudit, so both failure paths add to one shared
		// total.
		AccountsSetup.getInstance().incrementAuditStats("USER-FAILDED-SIGNIN");
		// Records the attempt against zuid together with errorCode; zuid is passed as given, with
		// no null check in this method.
		UserAuditTaskRunnableUpdater.addFailureAttempt(zuid, errorCode);
	}

	/**
	 * Counts a failed sign-in in statistics only; unlike the web variant it records no failure
	 * attempt for the user.
	 */
	@Override
	public void doSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer,
			String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, String clientId, boolean isClientPortal, AccountsConstants.IdentityProvider idp) throws Exception {
		// Resolves the numeric errorCode to its status constant so that the constant's message can
		// act as a per-reason counter key.
		IAMStatusCode.StatusCode code = IAMStatusCode.StatusCode.getInstance(errorCode);
		// The per-reason counter comes before the shared total, so if the lookup or this call
		// throws, the next line never runs. For example, two failures with different codes raise
		// two separate reason counters by one each and the shared total by two.
		AccountsSetup.getInstance().incrementAuditStats(code.getMessage());
		AccountsSetup.getInstance().incrementAuditStats("USER-FAILDED-SIGNIN");
	}

	/**
	 * Empty; the builder and both JSON arrays are left untouched.
	 */
	@Override
	public void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder aca, boolean isClientPortal, JSONArray identifierArray, JSONArray accountArray, int operation, String referrer,
			String registeredIPAddress, String localeInfo, String firstName, String lastName) throws Exception {
		
	}

	@Override
	public void doMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) throws Exception {
		
	}

	@Override
	public void doClientMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, int type) throws Exception {
		
	}

	/**
	 * The organization and app-account audits from here through doAccountOrgAudit are empty, so
	 * opType and the size counts have no effect.
	 */
	@Override
	public void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, Integer isActive, Long orgCreatedtime, Long orgSize,
			Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
		
	}

	@Override
	public void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, int status, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
		
	}

	@Override
	public void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, String userZuid, Integer userStatus, String userRole,
			Integer isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
		
	}

	@Override
	public void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive,
			Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
		
	}

	@Override
	public void doAccountOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaid, long orgCreatedtime, String appName, JSONArray identifierArray, boolean isClientPortal, int orgType, String zaaid, String zsoid) throws Exception {
		
	}

	@Override
	public void doUserAppAudit(String zaid, String appName, String zuid, String zidType, String ipAddress, long auditedTime, String userAgent, int appId, int primarySigninMode) throws Exception {
		
	}

	/**
	 * No-op; autoId, the parent array and the resource template are not used.
	 */
	@Override
	public void doResourceAudit(AuditResourceProto.ResourceAuditTemplate ra, String userIp, String columns, String zaaid, String zsoid, String orgType,
			JSONArray parent, long autoId, String pageURL, String referrer, String agentServerRequestId, String ownerZaid) throws Exception {
		
	}

	/**
	 * Empty, so the token values passed in are neither stored nor logged here.
	 */
	@Override
	public void doOAuthAudit(String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken,
			String tokenAID, String uAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, String zlHost,
			String threadId, int vMode, String deviceId, String referrer, String appServiceID, String parentAppServiceID, int parentAppID, int orgType,
			int parentOrgType) throws Exception {

		
	}

	/**
	 * Unlike the sign-in failure methods, this failure path updates no statistics; errorCode and
	 * hashedPassword are ignored.
	 */
	@Override
	public void doMailClientFailedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode,
			long validityTime, int type, String hashedPassword) throws Exception {
		
	}

	/**
	 * Empty despite its name; no feature counter changes here.
	 */
	@Override
	public void doFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int indexedIntValue1, int indexedIntValue2, int indexedIntValue3, String indexedStringValue1, String unindexedStringValue2, boolean isClientPortal) throws Exception {
		
	}

	/**
	 * The sign-up, sign-in, sign-out, close and validate audits below have empty bodies in both
	 * their client and non-client forms.
	 */
	@Override
	public void doUserAccountCloseAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception {
	}

	@Override
	public void doACSTokenAudit(String zuid, String acsToken) throws Exception {
	}
	
	@Override
	public void doAccountSignUpAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId)throws Exception   {
	}

	@Override
	public void doAccountSignInAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation,SignInParams params, long requestId, long autoId)
			throws Exception {
	}

	@Override
	public void doAccountSignOutAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId, long signInTime) throws Exception {
	}

	@Override
	public void doAccountSignInAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, SignInParams params, long requestId, long autoId)
			throws Exception {
	}

	/**
	 * Empty; errorCode here is a String and is not turned into a status constant as
	 * doSignInFailedAudit does.
	 */
	@Override
	public void doSignUpFailedAudit(int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int type, int mode, int idp,
			String errorCode, String identifier, boolean isClientPortal) throws Exception {
	}

	@Override
	public void doAccountSignUpAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception {
	}

	@Override
	public void doUserAccountCloseAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception {
	}

	@Override
	public void doAccountSignOutAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId, long signInTime) throws Exception {
	}

	@Override
	public void doAccountValidateAudit(String zaid, String zuid, String loginName, long auditedTime, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceId,
			String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, AccountsAuditConstants.TicketType tokenType) throws Exception {
	}

	@Override
	public void doAccountValidateAuditClient(String zaid, String zuid, String loginName, long auditedTime, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid,
			String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, AccountsAuditConstants.TicketType tokenType) throws Exception {
	}

	@Override
	public void doApiAudit(String zaid, String zuid, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent,
			String ticket, String servicesused, boolean isClientPortal) throws Exception {
	}

	@Override
	public void doUserServiceAudit(String resourceType, Transferer.Method method, JSONObject serviceInfo, long auditedTime) throws Exception {
	}

	/**
	 * No-op; the isSuspicious flag and mdmToken are ignored.
	 */
	@Override
	public void doUserAppServiceOrgAudit(String zaid, String zuid, String rawADTMask, AccountsAuditConstants.TicketType tokenType, String remoteIp, String userIp, String userAgent,
			String pageURL, String referer, long auditedTime, String appServiceID, int sOrgType, String parentAppServiceID, int parentSorgType, int serviceAppId,
			String agentServerIp,String agentRequestId,String receivingServerIp,String receivingRequestId,boolean isSuspicious,
				String mdmToken
			) throws Exception {
	}
	
	/**
	 * Declares no checked exceptions, unlike the other methods; with an empty body it has nothing
	 * to throw anyway.
	 */
	@Override
	public void doRadiusAuthAudit(int orgType, String zaid, String zaaid, String zuid, String emailId, long auditedTime, String radiusClientIp, String macAddress, String ssid,
			String callingStationId, int errorCode, String hashedPassword,int auditFrom,JSONArray radiusAuditAttribues)
	{}
	
	/**
	 * Empty; neither isSilentReauth nor isCrossDCSmartSigninReauth changes anything here.
	 */
	@Override
	public void doReauthSuccessAudit(String zaid, String zuid, int serviceId, String tokenDigest,  Long reqId, String actionId, String remoteIp,
			String userAgent, String referer, boolean isClientPortal, String clientZid, String serviceUrl, long auditedTime, AuthFactor factor, AccountsConstants.IdentityProvider idp, AccountsInternalConst.AuthType type, boolean isCrossDCSmartSigninReauth, boolean isSilentReauth) throws Exception {
		
	}	
}
