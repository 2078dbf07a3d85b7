/*
 * Turns each audit or CRM notification call into a Kafka enqueue by forwarding it to the matching
 * static method on WriteAuditToKafka. Most methods pass their arguments through unchanged. A few
 * prepare the data first: the sign-in failure methods trim the login name and run the user agent
 * (and, in one of them, the referrer) through Util.getUserAgent. The account-close audit fills in
 * used services when the builder lacks them, and the resource audit resolves an app id to a
 * service name. The OAuth audit may skip enqueueing entirely based on configuration, and nulls out
 * invalid fields before sending. Apart from a logger there is no shared state, and any exception
 * from an enqueue call reaches the caller unchanged.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.Service;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Has no instance fields, so each method works only on its arguments and static helpers; no call
 * order between methods is required.
 */
public class AuditInternalAPIKafkaImpl implements AuditInternalAPI {

        /**
         * Used only in doOAuthAudit, at FINE level, to record that an OAuth audit was skipped by
         * configuration.
         */
        private static final Logger LOGGER = Logger.getLogger(AuditInternalAPIKafkaImpl.class.getName());

	@Override
	public void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder,boolean isClientPortal) throws Exception {
		// The timestamp is taken here with System.currentTimeMillis rather than read from the
		// builder, so the audited time is the moment this method runs.
		WriteAuditToKafka.enqSMSAudit(smsAuditBuilder.getZaid(), smsAuditBuilder.getZid(), smsAuditBuilder.getMobileNo(), smsAuditBuilder.getType(), smsAuditBuilder.getUsecase(), smsAuditBuilder.getLanguageCode(), smsAuditBuilder.getResponse(), System.currentTimeMillis(),isClientPortal);
	}

	
	@Override
	public void doTransmailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType, String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress ,boolean isClientPortal) throws Exception {
		// Every argument, including the old message id used for resends, goes to enqTransMailAudit
		// in the same order it arrives.
		WriteAuditToKafka.enqTransMailAudit(messageID, errorCode, email, currentuserzuid, mType, from, projName, oldMessageID, cc, bcc, appName, ipAddress ,isClientPortal);
	}


	@Override
	public void doTransmailFailAudit(String zaid, String type, int sendBy, String appName, String email, int failCount, int status, String data, String language, long auditedTime ,boolean isClientPortal) throws Exception {
		// Unlike the SMS audit, the audited time comes from the caller, so the event keeps the
		// time the failure was recorded.
		WriteAuditToKafka.enqTransMailFailedAudit(zaid, type, sendBy, appName, email, failCount, status, data, language, auditedTime ,isClientPortal);
		
	}


	@Override
	public void doMailSpamAudit(String email, String currentuserzuid, String mType, String from, String projName, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
		// Carries the same mail fields as doTransmailAudit minus message ids and error code, sent
		// to a separate spam enqueue.
		WriteAuditToKafka.enqMailSPAMAudit(email, currentuserzuid, mType, from, projName, cc, bcc, appName, ipAddress, isClientPortal);
	}


	@Override
	public void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName,String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData, String remoteIp) throws Exception {
		// The JSON mark data is handed over as the same object, so changes the caller makes to it
		// afterwards may affect what gets queued.
		WriteAuditToKafka.enqCRMServiceCreationNotification(usecase, parentServiceName,serviceName, orgName, orgId, adminZuid, crmMarkData, remoteIp);
	}


	@Override
	public void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData, String portalName, String remoteIp) throws Exception {
		// Same payload as the non-client creation notification plus portalName, sent to the
		// client-portal variant of the enqueue.
		WriteAuditToKafka.enqCRMClientServiceCreationNotification(usecase, parentServiceName, serviceName, orgName, orgId, adminZuid, crmMarkData, portalName, remoteIp);
	}


	@Override
	public void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String orgId, String serviceName, String adminZuid) throws Exception {
		// Close notifications identify the org by orgId and serviceName; the user-level variant
		// below has no org id.
		WriteAuditToKafka.enqCRMServiceCloseNotification(usecase, orgId, serviceName, adminZuid);
	}


	@Override
	public void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase,String serviceName, String adminZuid) throws Exception {
		WriteAuditToKafka.enqCRMUserServiceCloseNotification(usecase, serviceName, adminZuid);
	}


	@Override
	public void sendUserSignupNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid, String ipAddress, int primarySigninMode) throws Exception {
		// A signup notification is routed to the enqueue that creates a CRM potential, together
		// with the primary sign-in mode.
		WriteAuditToKafka.enqCRMUserSignupPotentialCreationNotification(usecase, serviceName, adminZuid, ipAddress, primarySigninMode);
	}


	@Override
	public void sendCRMSignupDataNotification(String zuid, String countrycode, String mobile, String markRef, int employeeCount, String remoteIp) throws Exception {
		// Employee count and mark reference go into the CRM signup data push as they arrive; no
		// validation happens here.
		WriteAuditToKafka.enqCRMSignupDataNotification(zuid, countrycode, mobile, markRef, employeeCount, remoteIp);
	}


	@Override
	public void sendCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmails, String status) throws Exception {
		// The unsubscribe list is passed as the caller's array; nothing here copies or filters it.
		WriteAuditToKafka.enqCRMUserStatusUpdateNotification(emailId, unSubscribeEmails, status);
	}
	
	
	@Override
	public void doCampaignCRMSynFailedAudit(String email, String unsubscribeEmailList, int isDoubleOptin, String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException, int operationId, long auditedTime) throws Exception {
		// The two exception flags record which of the CRM and campaign syncs failed, so both may
		// be true at once.
		WriteAuditToKafka.enqCampaignCRMSynFailedAudit(email, unsubscribeEmailList, isDoubleOptin, userDetailsSyncUsecase, hasCRMException, hasCampaignException, operationId, auditedTime);
	}
	
	
	@Override
	public void doUserUpdateAudit(String zaid ,String zuid,String url,int status ,long auditedTime ,boolean isClientPortal) throws Exception {
		// Status and url are recorded for the account update as given, with the caller's audited
		// time.
		WriteAuditToKafka.enqAccountUpdateAudit(zaid, zuid, url, status, auditedTime, isClientPortal);
	}
	
	@Override
    public void doZidAudit(String zid, int addCloseOp, long currentTimeMillis,boolean isClientPortal) throws Exception {
        // The caller supplies the time, so a ZID add or close audit can carry a time other than
        // now.
        WriteAuditToKafka.enqZIDAudit(zid, addCloseOp, currentTimeMillis,isClientPortal);
    }


	@Override
	public void doWebSignInFailedAudit(String loginName,String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackerCookie, int requestType, boolean isClientPortal) throws Exception {
		// Only non-null names are trimmed, so a null login name passes through as null and "  name
		// " becomes "name".
		loginName = loginName != null ? loginName.trim() : loginName;
		// The user agent goes through Util.getUserAgent with 100 as its second argument; the
		// referrer is left as received in this web variant.
		userAgent = Util.getUserAgent(userAgent, 100);
		WriteAuditToKafka.enqSignInFailedAudit(loginName, zuid, zaid, ipAddress, servicename, referrer, userAgent, createdTime, errorCode, signinTrackerCookie, requestType, isClientPortal);

	}
	
	@Override
	public void doSignInFailedAudit(String loginName,String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackerCookie, int requestType, boolean isClientPortal) throws Exception {
		loginName = loginName != null ? loginName.trim() : loginName;
		userAgent = Util.getUserAgent(userAgent, 100);
		// Unlike the web variant, the referrer also goes through Util.getUserAgent, with 200 as
		// the second argument; both methods end in the same enqSignInFailedAudit.
		referrer = Util.getUserAgent(referrer, 200);
		WriteAuditToKafka.enqSignInFailedAudit(loginName, zuid, zaid, ipAddress, servicename, referrer, userAgent, createdTime, errorCode, signinTrackerCookie, requestType, isClientPortal);

	}


	@Override
	public void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder aca, boolean isClientPortal) throws Exception  {
		// Used services are looked up by zuid only when the builder has none, so a value set
		// earlier is kept and no extra lookup is made.
		if(!aca.hasUsedServices()){
			String usedServices = AuditUtil.getUsedServicesForCloseAccount(aca.getZuid());
			// This writes into the caller's builder, so after the call that builder also holds the
			// computed used services.
			aca.setUsedServices(usedServices);
		}
		// The zuid is passed as a Long, while the other account-close fields are read straight
		// from the builder.
		WriteAuditToKafka.enqAccountCloseAudit(aca.getZaid(), Long.valueOf(aca.getZuid()), aca.getUsedServices(), aca.getComments(), aca.getUsername(), aca.getReason(), aca.getRegisteredTime(), aca.getCreatedTime(), isClientPortal);

	}

	@Override
	public void doMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime,String ipAddress, String serviceName, String userAgent, int type)throws Exception {
		WriteAuditToKafka.enqMailClientPasswordVerifiedAudit(zaid, zuid, emailId, auditedTime, ipAddress, serviceName, userAgent, type);
	
	}

	@Override
	public void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, Integer isActive, Long orgCreatedtime, Long orgSize, Long activeOrgSize,String zuid, boolean isClientPortal) throws Exception {
		// The operation type selects which app-account event is recorded; all counts and flags
		// pass through unchanged.
		WriteAuditToKafka.enqAppAccountAudit(opType, zaaid, zaid, appName, isActive, orgCreatedtime, orgSize, activeOrgSize, zuid, isClientPortal);
	}

	@Override
	public void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, int status, Long orgCreatedtime, Long orgSize, Long activeOrgSize,String zuid) throws Exception {
		// Service-org audits carry no client-portal flag, unlike the app-account audits around
		// them.
		WriteAuditToKafka.enqSOrgAudit(opType, orgID, orgType, status, orgCreatedtime, orgSize, activeOrgSize, zuid);

	}

	@Override
	public void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, String userZuid, Integer userStatus, String userRole, Integer isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
		// Member audits add the member's zuid, status, role and creation time to the app-account
		// fields; zuid at the end is a separate argument.
		WriteAuditToKafka.enqAccountMemberAudit(opType, zaaid, zaid, appName, userZuid, userStatus, userRole, isActive, userCreatedtime, orgSize, activeOrgSize, zuid, isClientPortal);
	}

	@Override
	public void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
		// Here userRole is an Integer and isActive a primitive boolean, unlike the app-account
		// member audit, which takes a String role and an Integer flag.
		WriteAuditToKafka.enqSOrgMemberAudit(opType, orgID, orgType, userZuid, userStatus, userRole, isActive, userCreatedtime, orgSize, activeOrgSize, zuid);
	}

	@Override
	public void doUserAppAudit(String zaid, String appName, String zuid, String zidType, String ipAddress, long auditedTime, String userAgent, int appId,int primarySigninMode) throws Exception {
		// The app id and user agent are forwarded with the caller's audited time to
		// enqUserAppAudit.
		WriteAuditToKafka.enqUserAppAudit(zaid, appName, zuid, zidType, ipAddress, auditedTime, userAgent, appId);
	}

	@Override
	public void doResourceAudit(AuditResourceProto.ResourceAuditTemplate resourceAuditTemp, String userIp) throws Exception {
		// The template holds only an app id, so the service registry is asked for the matching
		// service.
		Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(resourceAuditTemp.getAppId());
		// When no service is found, the numeric id is used as text, so an unknown app id 42 is
		// audited with app name "42".
		String appName = (service != null) ? service.getServiceName() : String.valueOf(resourceAuditTemp.getAppId());
		// userIp is forwarded in addition to the template's own app and remote IPs, and is placed
		// after the owner zuid.
		WriteAuditToKafka.enqResourceAudit(resourceAuditTemp.getZaid(), resourceAuditTemp.getZuid(), appName, resourceAuditTemp.getRequestId(), resourceAuditTemp.getResourceType(), resourceAuditTemp.getOperation(), resourceAuditTemp.getOldData(), resourceAuditTemp.getNewData(), resourceAuditTemp.getRestUrl(), resourceAuditTemp.getTokenDigest(), resourceAuditTemp.getAppIp(), resourceAuditTemp.getRemoteIp(), resourceAuditTemp.getUserAgent(), resourceAuditTemp.getAuditedTime(),resourceAuditTemp.getOwnerZuid(), userIp, resourceAuditTemp.getThreadId());

	}

	@Override
	public void doOAuthAudit(String issuer, String subClientId, int atType, String user_id, String activeZaid, String remoteIpAddress, String tokenDigest, String from, String userAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation operation , long currentTimeMillis, String clientId, boolean isClientPortal, int idp, String zlhost,String threadId, int validationApiMode) throws Exception {
		// Skipping applies only to VALIADTE_ACCESS operations, when either the issuer's service id
		// is in OAUTH_AUDIT_KAFKA_EXCLUDE_SERVICES or the token type atType is in
		// AUDIT_OAUTH_EXCLUDE_INTERNAL_VALIDATE; for example, a validate call with a listed atType
		// only logs, while any other operation is always enqueued.
		if (
				(AccountsConfiguration.OAUTH_AUDIT_KAFKA_EXCLUDE_SERVICES.checkCommaSpearatedList(Integer.toString(com.adventnet.iam.internal.Util.getServiceId(issuer)),false)
				&& operation.getAsInt() == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt())
				|| (AccountsConfiguration.AUDIT_OAUTH_EXCLUDE_INTERNAL_VALIDATE.checkCommaSpearatedList(String.valueOf(atType),false) && operation.getAsInt() == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt())
		   ) {
			LOGGER.log(Level.FINE, "Skipping oauth audit Kafka");
		}
		else{
			// An active zaid that fails Util.isValid is sent as null, so an invalid value is never
			// recorded.
			if(!com.adventnet.iam.internal.Util.isValid(activeZaid) )  {
				activeZaid=null;
			}
			
			// from survives only when it is valid and the operation is not VALIADTE_ACCESS; an
			// invalid from, or any from on a validate call, is sent as null.
			if(!com.adventnet.iam.internal.Util.isValid(from) || (com.adventnet.iam.internal.Util.isValid(from) && operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS)) {
				from = null;
			}
			
			// The operation enum is sent as its int value; the thread id, host, idp and validation
			// mode are forwarded as given.
			WriteAuditToKafka.enqOAuthApiAudit(activeZaid, user_id, issuer, subClientId, atType, operation.getAsInt(), remoteIpAddress, tokenDigest ,from, threadId, clientId, userAgent, currentTimeMillis,isClientPortal,zlhost,idp,validationApiMode);
		}

	}

	@Override
	public void doMailClientFailedAudit(String zaid, String zuid, String emailId, long auditedTime,String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type)throws Exception {
		// Failure audits add the request type, error code and validity time to the success-audit
		// fields.
		WriteAuditToKafka.enqMailClientFailureAudit(zaid, zuid, emailId, auditedTime, ipAddress, serviceName, userAgent, requestType, errorCode, validityTime, type);
	}


	@Override
	public void sendOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid, String remoteIp) throws Exception {
		// Org info updates go to Kafka with the admin zuid and remote IP of the request that made
		// them.
		WriteAuditToKafka.enqOrgInfoUpdateNotification(orgId, serviceName, orgName, phoneNumber, adminZuid, remoteIp);
	}

	@Override
	public void sendCustomInfoUpdateNotification(String orgId, String serviceName, int customModuleId, JSONObject customModuleData, String adminZuid, String remoteIp) throws Exception {
		// The custom module id tells the receiver how to read customModuleData, which is passed as
		// the same object.
		WriteAuditToKafka.enqCustomInfoUpdateNotification(orgId, serviceName, customModuleId, customModuleData, adminZuid, remoteIp);
	}

	@Override
	public void doFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int indexedValue1, int indexedValue2, int indexedValue3, String indexedValue4, String indexedValue5,boolean isClientPortal)  throws Exception {
		// The five indexed values keep their order and types (three ints, then two strings), so
		// the receiver can index them by position.
		WriteAuditToKafka.enqFeatureStatisticsAudit(zaid, zuid,feature, appId, requestId, ipAddress, userAgent, token, auditedTime, indexedValue1, indexedValue2, indexedValue3, indexedValue4, indexedValue5, isClientPortal);
	}

	@Override
	public void doApiAudit(String zaid, String zuid, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String remoteIpAddr, String referrer, int appId, String userAgent, String ticketDigest, String sourceApp , boolean isClientPortal)  throws Exception {
		// The audit operation enum and the ticket digest go to enqApiAudit unchanged.
		WriteAuditToKafka.enqApiAudit(zaid, zuid, loginName, currentTimeMillis, operation, remoteIpAddr, referrer, appId, userAgent, ticketDigest, sourceApp, isClientPortal);
	}

	@Override
	public void doAccountValidateAudit(String zaid, String zuid, String loginName, long auditedTime,AccountsConstants.AuditOperation autOperation, String remoteIp, String referrer, int appId, String userAgent,String tokenDigest,long requestId,AccountsAuditConstants.AuditRequestType isServerReq,AccountsAuditConstants.TicketType ticketType) throws Exception
	{
		// Sign-in params are not known on this path, so null is passed in their place; request
		// type and ticket type come from the caller.
		WriteAuditToKafka.enqAccountAudit(zaid, zuid, loginName, auditedTime, autOperation, remoteIp, referrer, appId, userAgent, tokenDigest, requestId, isServerReq,null,ticketType);
	}
	
	@Override
	public void doAccountValidateAuditClient(String zaid, String zuid, String loginName, long auditedTime, AccountsConstants.AuditOperation autOperation, String remoteIp, String referrer, int appId, String userAgent, String tokenDigest, long requestId, AccountsAuditConstants.AuditRequestType isServerReq, AccountsAuditConstants.TicketType ticketType) throws Exception
	{
		// Identical to doAccountValidateAudit except for using the client enqueue, again with null
		// sign-in params.
		WriteAuditToKafka.enqAccountAuditClient(zaid, zuid, loginName, auditedTime, autOperation, remoteIp, referrer, appId, userAgent, tokenDigest, requestId, isServerReq, null, ticketType);
	}

	@Override
	public void doAccountAudit(AuditResourceProto.AccountAuditTemplate accAuditTemp, AccountsConstants.AuditOperation operation, SignInParams signInParams, long requestId) throws Exception
	{
		// Built from the template: login name is null, the template's created time is used as the
		// audited time, request type is fixed to IS_SERVER and ticket type to COOKIE_TICKET, and
		// sign-in params are forwarded.
		WriteAuditToKafka.enqAccountAudit(accAuditTemp.getZaid(), accAuditTemp.getZuid(), null, accAuditTemp.getCreatedTime(), operation, accAuditTemp.getIpAddress(), accAuditTemp.getReferrer(), accAuditTemp.getAppId(), accAuditTemp.getUserAgent(), accAuditTemp.getTokenDigest(), requestId, AccountsAuditConstants.AuditRequestType.IS_SERVER,signInParams, AccountsAuditConstants.TicketType.COOKIE_TICKET);
	}

	@Override
	public void doAccountAuditClient(AuditResourceProto.AccountAuditTemplate accAuditTemp, AccountsConstants.AuditOperation operation, SignInParams signInParams, long requestId) throws Exception
	{
		// Same mapping as doAccountAudit but sent through the client enqueue, with the same fixed
		// request and ticket types.
		WriteAuditToKafka.enqAccountAuditClient(accAuditTemp.getZaid(), accAuditTemp.getZuid(), null, accAuditTemp.getCreatedTime(), operation, accAuditTemp.getIpAddress(), accAuditTemp.getReferrer(), accAuditTemp.getAppId(), accAuditTemp.getUserAgent(), accAuditTemp.getTokenDigest(), requestId, AccountsAuditConstants.AuditRequestType.IS_SERVER ,signInParams, AccountsAuditConstants.TicketType.COOKIE_TICKET);
	}

	@Override
	public void doUserAppServiceOrgAudit(String zaid, String zuid, String ticket, String rawADT, Integer appID, String appServiceID,
			long parentAppServiceID, int parentServiceID, String remoteIpAddr, String userAgent, String referrer, long auditedTime) throws Exception {
		// The raw ADT and the app, service and parent ids are forwarded with the caller's audited
		// time to enqUserAppServiceOrgAudit.
		WriteAuditToKafka.enqUserAppServiceOrgAudit(zaid, zuid, rawADT, appID, appServiceID, parentAppServiceID, parentServiceID, remoteIpAddr, userAgent, referrer, auditedTime);
	}
}
