/*
 * Turns each audit and CRM-notification call of the AuditInternalAPI interface into a call to a
 * matching static enq method on WriteAuditToKafka. Many methods pass their arguments straight
 * through. A few reshape the data first: they trim or limit sign-in strings, fill in the used
 * services of a closing account, resolve an app id to a service name, or drop and null out OAuth
 * fields. The class holds no per-call state, and no method depends on another having run first. A
 * maintainer who changes a signature here must keep the argument order the writer expects, because
 * several calls reorder or pad the values.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.Service;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Transferer;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields, so every call depends only on its arguments and on static helpers.
 */
public class AuditInternalAPIKafkaImpl implements AuditInternalAPI
{
	/**
	 * Only doOAuthAudit uses this logger, to note skipped audits at FINE, so that message appears
	 * only when FINE is enabled for this class name.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditInternalAPIKafkaImpl.class.getName());
	/**
	 * Reads each field out of the builder and does not change it. The audit time is the clock at
	 * the moment of this call, not a value supplied by the caller.
	 */
	@Override
	public void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder, boolean isClientPortal) throws Exception
	{
		WriteAuditToKafka.enqSMSAudit(smsAuditBuilder.getZaid(), smsAuditBuilder.getZid(), smsAuditBuilder.getMobileNo(), smsAuditBuilder.getType(), smsAuditBuilder.getUsecase(), smsAuditBuilder.getLanguageCode(), smsAuditBuilder.getResponse(), System.currentTimeMillis(), isClientPortal);
		
	}

	/**
	 * Passes all fourteen arguments through in the order they are declared, including the previous
	 * message ID used for resends.
	 */
	@Override
	public void doTransmailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType, String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal, String zaid) throws Exception 
	{
		WriteAuditToKafka.enqTransMailAudit(messageID,errorCode,email,currentuserzuid,mType,from,projName,oldMessageID,cc,bcc,appName,ipAddress,isClientPortal,zaid);
	}

	/**
	 * Unlike the SMS audit, the caller supplies the audit time here, so queued or retried failures
	 * keep their original time.
	 */
	@Override
	public void doTransmailFailAudit(String zaid, String type, int sendBy, String appName, String email, int failCount, int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception 
	{
		WriteAuditToKafka.enqTransMailFailedAudit(zaid,type,sendBy,appName,email,failCount,status,data,language,auditedTime,isClientPortal);
	}

/**
 * Carries no message ID or error code, unlike doTransmailAudit, because the writer's spam call
 * takes neither.
 */
@Override
	public void doMailSpamAudit(String email, String currentuserzuid, String mType, String from, String projName, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception 
	{
		WriteAuditToKafka.enqMailSPAMAudit(email,currentuserzuid,mType,from,projName,cc,bcc,appName,ipAddress,isClientPortal);
	}
/**
 * Passes the arguments through unchanged. The crmMarkData object is handed over as the same
 * reference, not as a copy made here.
 */
@Override
	public void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData, String remoteIp) throws Exception
	{
		WriteAuditToKafka.enqCRMServiceCreationNotification(usecase,parentServiceName, serviceName, orgName, orgId, adminZuid, crmMarkData,remoteIp);
	}
/**
 * Same as the non-client creation notice, with portalName added just before remoteIp.
 */
@Override
	public void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData, String portalName, String remoteIp) throws Exception
	{
		WriteAuditToKafka.enqCRMClientServiceCreationNotification(usecase,parentServiceName, serviceName, orgName, orgId, adminZuid, crmMarkData,portalName,remoteIp);
	}
/**
 * Passes the arguments through. Org id comes before service name, and the writer receives them in
 * that same order.
 */
@Override
	public void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String orgId, String serviceName, String adminZuid) throws Exception
	{
		WriteAuditToKafka.enqCRMServiceCloseNotification(usecase, orgId, serviceName, adminZuid);
	}
/**
 * The user-level close notice has no org id, so only the use case, service name and admin ZUID are
 * sent.
 */
@Override
	public void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid) throws Exception
	{
		WriteAuditToKafka.enqCRMUserServiceCloseNotification(usecase, serviceName, adminZuid);
	}
/**
 * Goes to enqCRMUserSignupPotentialCreationNotification, whose name differs from this method's, so
 * search for that name when tracing the writer side.
 */
@Override
	public void sendUserSignupNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid, String ipAddress, int primarySigninMode) throws Exception
	{
		WriteAuditToKafka.enqCRMUserSignupPotentialCreationNotification(usecase, serviceName, adminZuid, ipAddress, primarySigninMode);
	}
	
/**
 * Takes signup details as separate typed fields. The overload below takes the same kind of data as
 * a string map.
 */
@Override
	public void sendCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef, int employeeCount, String remoteIp, String signupEdition, String zipIp) throws Exception
	{
		WriteAuditToKafka.enqCRMSignupDataNotification(zuid, countryCode, mobile, markRef, employeeCount, remoteIp, signupEdition, zipIp);
	}
/**
 * The map is handed to the writer as is, so which keys get read is decided there, not here.
 */
@Override
	public void sendCRMSignupDataNotification(String zuid, String remoteIp, Map<String, String> signupDetails) throws Exception
	{
		WriteAuditToKafka.enqCRMSignupDataNotification(zuid, remoteIp, signupDetails);
	}
/**
 * The unsubscribe array and the update JSON are passed by reference without being checked.
 */
@Override
	public void sendCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmails, String status, String billingcountry, JSONObject updateData) throws Exception
	{
		WriteAuditToKafka.enqCRMUserStatusUpdateNotification(emailId, unSubscribeEmails, status, billingcountry, updateData);
	}
/**
 * Generic push: the use case alone tells the writer how to read crmPushData.
 */
@Override
	public void sendCRMPushData(AccountsConstants.CRMDataPushType useCase, JSONObject crmPushData) throws Exception
	{
		WriteAuditToKafka.enqCRMPushData(useCase, crmPushData);
	}
@Override
    public void doCampaignCRMSynFailedAudit(String email,String unsubscribeEmailList,int isDoubleOptin,String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException,int operationId, long auditedTime) throws Exception
    {
        // Both exception flags travel with the record, so one audit can show a CRM failure, a
        // campaign failure, or both.
        WriteAuditToKafka.enqCampaignCRMSynFailedAudit(email, unsubscribeEmailList, isDoubleOptin, userDetailsSyncUsecase, hasCRMException, hasCampaignException, operationId, auditedTime);
    }

/**
 * Sent to enqAccountUpdateAudit. The status and url describe the update request as the caller
 * recorded it.
 */
@Override
    public void doUserUpdateAudit(String zaid,String zuid,String url,int status,long auditedTime,boolean isClientPortal) throws Exception
    {
	    WriteAuditToKafka.enqAccountUpdateAudit(zaid, zuid, url, status, auditedTime, isClientPortal);
    }

	/**
	 * Web sign-in failures also forward invalidInput and inputType. Unlike doSignInFailedAudit,
	 * the referrer is passed through without being sent to Util.getUserAgent.
	 */
	@Override
	public void doWebSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress,
			String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie,
			int requestType, String clientId, boolean isClientPortal, AccountsConstants.IdentityProvider idp, String invalidInput, AccountsConstants.SignInPrimaryModes inputType)  throws Exception {
		loginName = loginName != null ? loginName.trim() : loginName;
		// The user agent is replaced by whatever Util.getUserAgent returns for the limit 100, and
		// that result is what gets stored.
		userAgent = com.zoho.accounts.internal.util.Util.getUserAgent(userAgent,100);
		WriteAuditToKafka.enqSignInFailedAudit(loginName,zuid,zaid,ipAddress,servicename,referrer,userAgent,
				createdTime,errorCode,signinTrackCookie,requestType,clientId,isClientPortal,idp,invalidInput, inputType);
	}

	@Override
	public void doSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename,
			String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType,
			String clientId, boolean isClientPortal, AccountsConstants.IdentityProvider idp) throws Exception
	 {
		// Trims the login name the same way as the web variant, with null kept as null.
		loginName = loginName != null ? loginName.trim() : loginName;
		userAgent = com.zoho.accounts.internal.util.Util.getUserAgent(userAgent,100);
		// The referrer goes through the same helper as the user agent but with 200 instead of 100,
		// so the two fields are bounded differently.
		referrer = com.zoho.accounts.internal.util.Util.getUserAgent(referrer,200);
		// Shares the writer call with the web variant. The two trailing nulls fill the
		// invalidInput and inputType slots that this entry point does not have.
		WriteAuditToKafka.enqSignInFailedAudit(loginName,zuid,zaid,ipAddress,servicename,referrer,userAgent,
				createdTime,errorCode,signinTrackCookie,requestType,clientId, isClientPortal,idp,null, null);		
	}
	
	@Override
	public void doSignUpFailedAudit(int appId, String requestId, String ipAddress, String userAgent, String token,
			long auditedTime, int type, int mode, int idp, String errorCode, String identifier, boolean isClientPortal) throws Exception{
		// Passes the arguments through. Here the error code is a String, where the sign-in failure
		// audits use an int.
		WriteAuditToKafka.enqSignUpFailedAudit(appId,requestId,ipAddress,userAgent,token,
    		     auditedTime,type,mode,idp,errorCode,identifier, isClientPortal);
	}
	
	
	/**
	 * May write the used services into the caller's builder, so the caller sees that field set
	 * after the method returns.
	 */
	@Override
	public void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder aca, boolean isClientPortal, JSONArray identifierArray, JSONArray accountArray, int operation, String referrer, String registeredIPAddress, String localeInfo, String firstName, String lastName) throws Exception
	{
		// The lookup by ZUID runs only when the builder has no used services, so a value the
		// caller already set is kept.
		if(!aca.hasUsedServices()){
			String usedServices=AuditUtil.getUsedServicesForCloseAccount(aca.getZuid());
			aca.setUsedServices(usedServices);
		}
		// Mixes builder fields with plain parameters. The writer takes them in this exact order,
		// with the two JSON arrays and the operation last.
		WriteAuditToKafka.enqAccountCloseAudit(aca.getZaid(),Long.valueOf(aca.getZuid()),aca.getUsedServices(),aca.getComments(),
				aca.getUsername(),aca.getReason(),aca.getRegisteredTime(),aca.getCreatedTime(),
				referrer,registeredIPAddress,localeInfo,firstName,lastName, isClientPortal, identifierArray, accountArray, operation);
	}

	
	@Override
	public void doMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) throws Exception {
		// Forwards a successful mail-client password check, with IP, service and user agent.
		WriteAuditToKafka.enqMailClientPasswordVerifiedAudit(zaid, zuid, emailId, auditedTime, ipAddress, serviceName, userAgent, type);		
	}
	
	@Override
	public void doClientMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, int type) throws Exception {
		// The client-portal variant carries no IP address, service name or user agent, so only
		// identity, time and type are sent.
		WriteAuditToKafka.enqClientMailClientPasswordVerifiedAudit(zaid, zuid, emailId, auditedTime, type);		
	}
	
	@Override
	public void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName,
			Integer isActive, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
		// The operation type comes from the caller, so the same call records different app-account
		// events.
		WriteAuditToKafka.enqAppAccountAudit(opType, zaaid, zaid, appName,
				 isActive, orgCreatedtime, orgSize,
				 activeOrgSize, zuid, isClientPortal);
		
	}
	
	@Override
	public void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, int status,
			Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
		// Org type is a boxed Integer and is passed through as it is, including null.
		WriteAuditToKafka.enqSOrgAudit(opType, orgID, orgType, status, orgCreatedtime, orgSize,
				 activeOrgSize, zuid);
		
	}
	
	@Override
	public void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, String userZuid, Integer userStatus,
			String userRole, Integer isActive, Long userCreatedtime, Long orgSize,
			Long activeOrgSize, String zuid, boolean isClientPortal)
					throws Exception {
		// Here the member role is a String and isActive an Integer. The service-org member audit
		// below uses an Integer role and a boolean.
		WriteAuditToKafka.enqAccountMemberAudit(opType, zaaid, zaid, appName, userZuid, userStatus, userRole,isActive,
				 userCreatedtime, orgSize, activeOrgSize, zuid, isClientPortal);
		
	}
	
	@Override
	public void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, String userZuid, Integer userStatus,
			Integer userRole, boolean isActive, Long userCreatedtime,
			Long orgSize, Long activeOrgSize, String zuid) throws Exception {
		// Passes the arguments through. Org type and user role stay boxed, so nulls reach the
		// writer unchanged.
		WriteAuditToKafka.enqSOrgMemberAudit(opType, orgID, orgType, userZuid, userStatus, userRole, isActive, userCreatedtime, orgSize, activeOrgSize, zuid);
		
	}
	
	@Override
	public void doUserAppAudit(String zaid,String appName,String zuid,String zidType,String ipAddress,
			long auditedTime,String userAgent,int appId,int primarySigninMode) throws Exception {
		WriteAuditToKafka.enqUserAppAudit(zaid, appName, zuid, zidType, ipAddress, auditedTime, userAgent, appId);
	}

	@Override
	public void doAccountOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType,
	    	  								 String zaid,
	    	  								 long orgCreatedtime,
	    	  								 String appName, 
	    	  								 JSONArray identifierArray,
	    	  								 boolean isClientPortal,
	    	  								 int orgType,
	    	  								 String zaaid, String zsoid) throws Exception
	{
	    	  	// Goes to enqAccountOrgCloseAudit, but the operation type comes from the caller
	    	  	// rather than being fixed to a close.
	    	  	WriteAuditToKafka.enqAccountOrgCloseAudit(opType, zaid,orgCreatedtime, appName, identifierArray, isClientPortal, orgType, zaaid, zsoid);
    }
	/**
	 * Builds the resource audit from the template's fields plus the page and request context
	 * passed in, after turning the app id into a service name.
	 */
	@Override
	public void doResourceAudit(AuditResourceProto.ResourceAuditTemplate ra, String userIp, String columns, String zaaid, String zsoid, String orgType, JSONArray parent, long autoId,String pageURL, String referrer , String agentServerRequestId, String ownerZaid) throws Exception {
		// Looks up the service registered for the template's app id.
		Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(ra.getAppId());
		// Uses the service name when the app id is found, otherwise the id as text. For example,
		// an unregistered app id 42 is audited with appName "42".
		String appName = service != null?service.getServiceName():String.valueOf(ra.getAppId());
		// The numeric ZUID is sent as a String. This argument order must match the writer's
		// signature exactly, because many of the adjacent parameters share the String type.
		WriteAuditToKafka.enqResourceAudit(ra.getZaid(), String.valueOf(ra.getZuid()), appName, ra.getRequestId(), ra.getResourceType(), ra.getOperation(), ra.getOldData(), ra.getNewData(), ra.getRestUrl(),ra.getTokenDigest(), ra.getAppIp(), ra.getRemoteIp(), ra.getUserAgent(), ra.getAuditedTime(),ra.getOwnerZuid(), userIp, ra.getThreadId(), columns, zaaid, zsoid, orgType, parent, autoId, pageURL, referrer, agentServerRequestId, ownerZaid);
		
	}
	@Override
	    public void doOAuthAudit(String appName,String cZid,int clientType,String userzid, String zaid, String ipAddress,String token,String parentToken,String tokenAID,String uAgent,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation operation,long validatedTime,String appClientID,boolean isclientportal,int idp,String zlHost,String threadId, int vMode, String deviceId, String referrer, String appServiceID, String parentAppServiceID, int parentAppID, int orgType, int parentOrgType) throws Exception
	    {
			// Validate-access audits are skipped for excluded services and client types
			if(AccountsConfiguration.OAUTH_AUDIT_KAFKA_EXCLUDE_SERVICES.checkCommaSpearatedList(Integer.toString(com.adventnet.iam.internal.Util.getServiceId(appName)), false) && operation.getAsInt() == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt() ||
					AccountsConfiguration.AUDIT_OAUTH_EXCLUDE_INTERNAL_VALIDATE.checkCommaSpearatedList(String.valueOf(clientType), false) && operation.getAsInt() == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt()) {
				// Reached only when the operation is VALIADTE_ACCESS and either the service id of
				// appName or clientType is in its comma-separated exclude list. Since && binds
				// tighter than ||, any other operation always goes on to the writer.
				LOGGER.log(Level.FINE, "Skipping oauth audit Kafka");
			}
			else {
	    	  // Any zaid that isValid rejects reaches the writer as null rather than in its raw
	    	  // form.
	    	  if(!com.adventnet.iam.internal.Util.isValid(zaid))
	    	  {
	    		  zaid = null;
	    	  }
	    	 
	    	  // In effect, the parent token is kept only when it is valid and the operation is not
	    	  // VALIADTE_ACCESS. For example, a validate-access call with a valid parent token
	    	  // still records null.
	    	  if(!com.adventnet.iam.internal.Util.isValid(parentToken) || ( com.adventnet.iam.internal.Util.isValid(parentToken) && operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS ))
	    	  {
	    		  parentToken = null;
	    	  }
	    	  
	    	
	    	  // The operation is sent as its int form. The writer takes zaid and userzid first and
	    	  // cZid after appName, so this order differs from the method's own parameters.
	    	  WriteAuditToKafka.enqOAuthApiAudit(zaid, userzid, appName, cZid, clientType, operation.getAsInt(), ipAddress, token, parentToken, tokenAID, threadId, appClientID, uAgent, validatedTime, isclientportal, zlHost, idp, vMode, deviceId, referrer, appServiceID, parentAppServiceID, parentAppID, orgType, parentOrgType);
			}
	    } 

	@Override
	public void doMailClientFailedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type, String hashedPassword) throws Exception {
		// The hashed password, error code and validity time are forwarded with the failure record.
		WriteAuditToKafka.enqMailClientFailureAudit(zaid, zuid, emailId, auditedTime, ipAddress, serviceName, userAgent, requestType, errorCode, validityTime, type, hashedPassword);	
	}

	/**
	 * Declares no throws clause, so enqRadiusAuthAudit cannot throw a checked exception, or this
	 * would not compile.
	 */
	@Override
	public void doRadiusAuthAudit(int orgType, String zaid, String zaaid, String zuid, String emailId,
			long auditedTime, String radiusClientIp, String macAddress, String ssid, String callingStationId,
			int errorCode, String hashedPassword, int auditFrom, JSONArray radiusAuditAttribues) 
	{
		WriteAuditToKafka.enqRadiusAuthAudit(orgType, zaid, zaaid, zuid, emailId, auditedTime, radiusClientIp, macAddress, ssid, callingStationId, errorCode, hashedPassword, auditFrom, radiusAuditAttribues);		
	}

	@Override 
	public void sendOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid, String ipAddress) throws Exception
	{
	    // Passes org name and phone number through unchanged, with admin ZUID and IP last.
	    WriteAuditToKafka.enqOrgInfoUpdateNotification(orgId,serviceName,orgName,phoneNumber,adminZuid,ipAddress);	
	}

	@Override
	public void sendCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode,JSONObject customFieldsVsData,String adminZuid, String ipAddress) throws Exception {
		// The module code tells the writer which module the customFieldsVsData map belongs to. The
		// JSON is passed by reference.
		WriteAuditToKafka.enqCustomInfoUpdateNotification(orgId,serviceName,moduleCode,customFieldsVsData,adminZuid,ipAddress);
		
	}
	
	@Override
	public void doFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId,
			String ipAddress, String userAgent, String token, long auditedTime, int indexedIntValue1, int indexedIntValue2,
			int indexedIntValue3, String indexedStringValue1, String unindexedStringValue2, boolean isClientPortal) throws Exception {
		// The generic indexed int and string slots are passed in position. Their meaning depends
		// on the feature code the caller sends.
		WriteAuditToKafka.enqFeatureStatisticsAudit(zaid, zuid, feature, appId, requestId, ipAddress, userAgent, token, auditedTime, indexedIntValue1, indexedIntValue2, indexedIntValue3, indexedStringValue1, unindexedStringValue2, isClientPortal);
		
	}

	@Override
	public void doApiAudit(String zaid,String zuid,String loginName, long currentTimeMillis,
			AccountsConstants.AuditOperation operation,String ipAddress,String referrer,int serviceid,String userAgent,
			String ticket,String servicesused,boolean isClientPortal)throws Exception
	{
		// Passes the arguments through, with the services used as a single string.
		WriteAuditToKafka.enqApiAudit(zaid,zuid,loginName, currentTimeMillis, operation, ipAddress, referrer, serviceid, userAgent, ticket, servicesused, isClientPortal);	
	}

	@Override
	public void doAccountValidateAudit(String zaid, String zuid, String loginName, long auditedTime, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceId, String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, AccountsAuditConstants.TicketType tokenType) throws Exception 
	{
		// Matching this call against the sign-in and sign-out callers shows its last slots are
		// sign-in params, token type, autoId and signInTime. Here params is null and both numbers
		// are -1.
		WriteAuditToKafka.enqAccountAudit(zaid,zuid,loginName,auditedTime,operation,ipAddress,referrer,serviceId,userAgent,ticket,requestId,requestType, null, tokenType, -1 , -1);
	}  
	
	@Override
	public void doAccountValidateAuditClient(String zaid, String zuid, String loginName, long auditedTime,
	        AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceId, String userAgent,
	        String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, AccountsAuditConstants.TicketType tokenType)
	        throws Exception {
	    // The client writer has one more slot before autoId, which is passed as null here and in
	    // the four client template methods below.
	    WriteAuditToKafka.enqAccountAuditClient(zaid, zuid, loginName, auditedTime, operation, ipAddress, referrer, serviceId, userAgent, ticket, requestId, requestType, null, tokenType, null, -1, -1);
	}  

	@Override
	public void doAccountSignUpAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception
	{
		// Built from the template with the login name null, created time as the audit time and the
		// app id as the service id. Request type, params and token type are left null.
		WriteAuditToKafka.enqAccountAudit(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(),operation,aa.getIpAddress(),aa.getReferrer(),aa.getAppId(),aa.getUserAgent() , aa.getTokenDigest(), requestId, null, null, null, autoId, -1);
	}
	
	@Override
	public void doAccountSignInAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, SignInParams params, long requestId, long autoId) throws Exception
	{
		// Differs from the sign-up call only in passing the SignInParams in the slot the others
		// leave null.
		WriteAuditToKafka.enqAccountAudit(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(),operation,aa.getIpAddress(),aa.getReferrer(),aa.getAppId(),aa.getUserAgent() , aa.getTokenDigest(), requestId, null, params, null, autoId, -1);
	}
	
	@Override
	public void doAccountSignOutAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId, long signInTime) throws Exception
	{
		// The only template caller that passes a real sign-in time in the last slot, where the
		// others pass -1.
		WriteAuditToKafka.enqAccountAudit(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(),operation,aa.getIpAddress(),aa.getReferrer(),aa.getAppId(),aa.getUserAgent() , aa.getTokenDigest(), requestId, null, null, null, autoId, signInTime);
	}
	
	@Override
	public void doUserAccountCloseAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception
	{
		// Same arguments as the sign-up audit. The operation from the caller is what tells the two
		// records apart.
		WriteAuditToKafka.enqAccountAudit(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(),operation,aa.getIpAddress(),aa.getReferrer(),aa.getAppId(),aa.getUserAgent() , aa.getTokenDigest(), requestId,null, null, null, autoId, -1);
	}
	
	@Override
	public void doUserAppServiceOrgAudit( String zaid, String zuid, String rawADTMask, AccountsAuditConstants.TicketType tokenType,String remoteIp, String userIp, String userAgent, String pageURL, String referer, long auditedTime, String appServiceID, int sOrgType, String parentAppServiceID, int parentSorgType,int serviceAppId,String agentServerIp,String agentRequestId,String receivingServerIp,String receivingRequestId, boolean isSuspicious, String mdmToken) throws Exception{
		// Passes the mask, token type and agent and receiving server details through unchanged,
		// along with the suspicious flag.
		WriteAuditToKafka.enqUserAppServiceOrgAudit( zaid, zuid, rawADTMask, tokenType, remoteIp, userIp, userAgent, pageURL, referer, auditedTime, appServiceID, sOrgType, parentAppServiceID, parentSorgType, serviceAppId, agentServerIp, agentRequestId, receivingServerIp, receivingRequestId, isSuspicious, mdmToken);
	}
	
	@Override
	public void doACSTokenAudit(String zuid, String acsToken) throws Exception
	{
		// Sends only the ZUID and the token value, with no time, IP or operation.
		WriteAuditToKafka.enqACSTokenAudit(zuid, acsToken);
	}
	@Override
	public void doAccountSignUpAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation,
	        long requestId, long autoId) throws Exception {
	    // Client-portal form of the sign-up audit, with null in the extra client slot before
	    // autoId.
	    WriteAuditToKafka.enqAccountAuditClient(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(),operation,aa.getIpAddress(),aa.getReferrer(),aa.getAppId(),aa.getUserAgent(), aa.getTokenDigest(), requestId, null, null, null, null, autoId, -1);
	        
	}
	
	@Override
	public void doAccountSignInAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation,
	        SignInParams params, long requestId, long autoId) throws Exception {
	    // Client-portal form of the sign-in audit, with params in the same slot as the non-client
	    // call.
	    WriteAuditToKafka.enqAccountAuditClient(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(),operation,aa.getIpAddress(),aa.getReferrer(),aa.getAppId(),aa.getUserAgent(), aa.getTokenDigest(), requestId, null, params, null, null, autoId, -1);
	}
	
	@Override
	public void doAccountSignOutAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation,
	        long requestId, long autoId, long signInTime) throws Exception {
	    // Client-portal form of the sign-out audit, with signInTime as the final argument.
	    WriteAuditToKafka.enqAccountAuditClient(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(),operation,aa.getIpAddress(),aa.getReferrer(),aa.getAppId(),aa.getUserAgent(), aa.getTokenDigest(), requestId, null, null, null, null, autoId, signInTime);									
	}
	
	@Override
	public void doUserAccountCloseAuditClient(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation,
	        long requestId, long autoId) throws Exception {
	    // Client-portal form of the account-close audit. Its arguments match the client sign-up
	    // call.
	    WriteAuditToKafka.enqAccountAuditClient(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(),operation,aa.getIpAddress(),aa.getReferrer(),aa.getAppId(),aa.getUserAgent(), aa.getTokenDigest(), requestId,null, null, null, null, autoId, -1);
	}
	
	@Override
	public void doUserServiceAudit(String resourceType,Transferer.Method method,JSONObject serviceInfo,long auditedTime) throws Exception
	{
		// The transfer method is sent as its enum constant name. Note that the writer takes
		// auditedTime before serviceInfo, the reverse of this method's order.
		WriteAuditToKafka.enqUserServiceAudit(resourceType, method.name(), auditedTime, serviceInfo);
	}

	@Override
	public void doReauthSuccessAudit(String zaid, String zuid, int serviceId, String tokenDigest, Long reqId,
			String actionId, String remoteIp, String userAgent, String referer, boolean isClientPortal, String clientZid,
			String serviceUrl, long auditedTime, AuthFactor factor, AccountsConstants.IdentityProvider idp,
			AccountsInternalConst.AuthType type, boolean isCrossDCSmartSigninReauth,boolean isSilentReauth) throws Exception {

		// The writer's order differs from this signature: serviceUrl moves before actionId,
		// tokenDigest comes after remoteIp, reqId follows auditedTime, and the factor, type and
		// idp come before the flags. Match it argument by argument when editing.
		WriteAuditToKafka.enqReauthSuccessAudit(zaid, zuid, serviceId, serviceUrl, actionId, remoteIp, tokenDigest, userAgent, referer, auditedTime, reqId,
				factor, type, idp, isClientPortal, isCrossDCSmartSigninReauth, isSilentReauth);
	}
	
}
