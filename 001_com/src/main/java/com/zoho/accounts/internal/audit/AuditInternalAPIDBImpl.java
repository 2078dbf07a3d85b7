/*
 * Records audit and CRM events for the account system by writing them directly rather than handing
 * them off elsewhere. It works in three ways. Some methods build a protobuf audit template and
 * POST it to an AuditResource or SystemResource URI, either through the URI's own POST or through
 * RestProtoUtil.POST. The CRM notification methods build a JSONObject and add its string form to a
 * sorted set in the AUDIT cache, scored by the current time in milliseconds. The remaining methods
 * only log at FINE that no DB implementation exists and return normally. Methods share no state
 * apart from the static logger, so each call stands alone and needs no prior setup.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AuditInternalAPIDBImpl implements AuditInternalAPI {
	
    /**
     * Stub methods log at FINE, so they are silent under default settings, while every CRM push
     * logs at WARNING so each stored record leaves a visible trace.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditInternalAPIDBImpl.class.getName());
    @Override
    public void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder, boolean isClientPortal) throws Exception
    {
    	// The caller owns the builder and may have set any fields on it, so whatever it holds at
    	// this moment is what gets posted.
    	AuditResource.getZAIDSMSAuditTemplateURI().POST(smsAuditBuilder.build());
    }

    @Override
    public void doTransmailAudit( String messageID, int errorCode , String email, String currentuserzuid, String mType, String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception
    {
       // This returns without storing anything, so callers cannot tell this stub from a successful
       // audit.
       LOGGER.log(Level.FINE,"DB Impl not available for TransmailAudit" );
    }
    
    @Override
    public void doTransmailFailAudit( String zaid, String type , int sendBy ,  String appName, String email, int failCount, int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception
    {
        // Like the other stubs, this completes normally and persists nothing.
        LOGGER.log(Level.FINE,"DB Impl not available for TransmailFail Audit" );
    }
    
    @Override
    public void doMailSpamAudit(  String email, String currentuserzuid, String mType, String from, String projName, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception
    {
       LOGGER.log(Level.FINE,"DB Impl not available for mail spam audit" );
    }

    @Override
    public void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase , String parentServiceName, String serviceName , String orgName , String orgId , String adminZuid, JSONObject crmMarkData,String ipAddress) throws Exception
    {
        // The JSON keys are fixed literals and form the stored record's layout, so renaming one
        // changes what later readers of the sorted set see.
        JSONObject jObj = new JSONObject();
        // The usecase argument is dereferenced first, so a null usecase throws before any record
        // is stored.
        jObj.put("UseCase",usecase.getType())  ;
        jObj.put("ParentServiceName" ,parentServiceName);
        jObj.put("ServiceName",serviceName)    ;
        jObj.put("OrgName",orgName) ;
        jObj.put("Zid",orgId);
        jObj.put("AdminZuid" ,adminZuid);
        jObj.put("IP_address",ipAddress);
        // AuditedTime and the sorted-set score further down come from separate currentTimeMillis
        // calls, so they may differ by a few milliseconds.
        jObj.put("AuditedTime", System.currentTimeMillis());
        // The value -1 is kept when there is no current user, when the user is not a Ticket, when
        // the ticket or its primary mode is not valid, or when the lookup throws.
        int signinMode= -1;
        try
            {
                // instanceof is false for null, so a request with no current user skips the lookup
                // and leaves the mode at -1.
                if(IAMUtil.getCurrentUser() instanceof Ticket)
                {
                    Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                    if(IAMUtil.isValid(ticket)){
    
                        AccountsConstants.SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
        
                        if(IAMUtil.isValid(signInPrimaryModes))
                        {
                            signinMode = signInPrimaryModes.getPrimaryMode();
                        }
                    }
                }
        }
         catch(Exception e)
        {
            // Failing to read the sign-in mode is logged and swallowed, so the CRM record is still
            // stored, with SigninMode -1.
            LOGGER.log(Level.WARNING,"Exception occurred while getting signinMode for org id :  {0} , zuid : {1} , Exception : {2} :: ", new Object[]{ orgId , adminZuid,e});
        }
        
        jObj.put("SigninMode",signinMode);
        LOGGER.log(Level.FINE,"crm push for {0}",new Object[]{jObj});
        // The set key is always PUSH_SERVICE_CREATION_DATA_TO_CRM, whatever usecase was passed;
        // usecase only appears inside the JSON. Because the score is the insertion time, entries
        // sort oldest first.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM), jObj.toString(), (double)System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@CRMDataPush Service creation data is pushed into redis for usecase :{0}, parentServiceName: {1}, orgId: {2}, zuid:{3}", new Object[]{usecase, parentServiceName, orgId, adminZuid});
    }
    @Override
    public void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase , String parentServiceName, String serviceName , String orgName , String orgId , String adminZuid, JSONObject crmMarkData, String portalName,String ipAddress) throws Exception
    {
        // This builds the same record as the non-portal creation notification, plus an optional
        // portal name, and uses the same sign-in mode lookup.
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase",usecase.getType())  ;
        jObj.put("ParentServiceName",parentServiceName);
        jObj.put("ServiceName",serviceName)    ;
        jObj.put("OrgName",orgName) ;
        jObj.put("Zid",orgId);
        jObj.put("AdminZuid" ,adminZuid);
        jObj.put("IP_address",ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        int signinMode= -1;
        try
            {
                if(IAMUtil.getCurrentUser() instanceof Ticket)
                {
                    Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                    if(IAMUtil.isValid(ticket)){
    
                        AccountsConstants.SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
        
                        if(IAMUtil.isValid(signInPrimaryModes))
                        {
                            signinMode = signInPrimaryModes.getPrimaryMode();
                        }
                    }
                }
        }
         catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception occurred while getting signinMode for org id :  {0} , zuid : {1} , Exception : {2} :: ", new Object[]{ orgId , adminZuid,e});
        }
        jObj.put("SigninMode", signinMode);
        // ClientPortalName is written only when the portal name is valid, so a record without a
        // portal lacks the key entirely rather than holding an empty value.
        if(IAMUtil.isValid(portalName)){
           jObj.put("ClientPortalName", portalName);
        }
        LOGGER.log(Level.FINE,"crm push for {0}",new Object[]{jObj});
        // Client portal creations go into the same PUSH_SERVICE_CREATION_DATA_TO_CRM set as
        // ordinary creations; the ClientPortalName key is what tells them apart.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM), jObj.toString(), (double)System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@CRMDataPush Service creation data is pushed into redis for usecase :{0}, parentServiceName: {1}, orgId: {2}, zuid:{3}, portalName: {4}", new Object[]{usecase, parentServiceName, orgId, adminZuid, portalName});
    }

    @Override
    public void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase , String orgId, String serviceName , String adminZuid) throws Exception
    {
        // Close records carry fewer keys than creation records: there is no IP address, org name
        // or sign-in mode.
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase",usecase.getType())  ;
        jObj.put("Zid",orgId);
        jObj.put("ServiceName",serviceName)    ;
        jObj.put("AdminZuid" ,adminZuid);
        jObj.put("AuditedTime", System.currentTimeMillis());
        // The close set is keyed by PUSH_SERVICE_CLOSE_DATA_TO_CRM, separately from creation data,
        // and is again scored by insertion time.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM), jObj.toString(), (double)System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@CRMDataPush Service close data is pushed into redis for usecase :{0}, orgId: {1}, serviceName: {2}", new Object[]{usecase, orgId, serviceName});
    }
    @Override
    public void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase ,  String serviceName , String adminZuid) throws Exception
    {
        // Nothing is recorded for a user-level service close.
        LOGGER.log(Level.FINE,"DB Impl not available for UserServiceCloseNotification" );
    }
    
    @Override
    public void sendCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef, int employeeCount, String remoteIp) throws Exception
    {
        // Zuid, Mobile, MarkRef and IpAddress are always written. CountryCode and EmployeeCount
        // are written only when present.
        JSONObject jObj = new JSONObject();
        jObj.put("Zuid", zuid);
        jObj.put("Mobile", mobile);
        // An invalid country code leaves the key out, so it is never stored as an empty value.
        if(IAMUtil.isValid(countryCode)) {
            jObj.put("CountryCode", countryCode);
        }
        jObj.put("MarkRef", markRef);
        // -1 is the "not given" sentinel. For example, employeeCount 0 is stored as EmployeeCount
        // 0, while -1 leaves the key out.
        if(employeeCount != -1) {
            jObj.put("EmployeeCount", employeeCount);
        }
        jObj.put("IpAddress", remoteIp);
        jObj.put("AuditedTime", System.currentTimeMillis());
        // Signup records go to their own PUSH_SIGNUP_DATA set, scored by the current time.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.PUSH_SIGNUP_DATA), jObj.toString(), (double)System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@ CRM Signup Data is Storing the CRMSignupDataNotification in redis for missing");
    }
    @Override
    public void sendCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmails, String status) throws Exception
    {
        // Nothing is recorded for CRM status updates.
        LOGGER.log(Level.FINE,"DB Impl not available for CRMUserStatusUpdate");
    }
    @Override
    public void  doCampaignCRMSynFailedAudit(String email,String unsubscribeEmailList, int isDoubleOptin, String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException, int operationId, long auditedTime) throws Exception
    {
        // Nothing is recorded for CRM or campaign sync failures.
        LOGGER.log(Level.FINE,"DB Impl not available for CRM sync fail");
    }

    @Override
    public void doUserUpdateAudit(String zaid, String zuid,String url, int status, long auditedTime, boolean isClientPortal) throws Exception
    {
        // The template is built in one chain from zaid, zuid, the URL as the control query string
        // and the response status, then posted through RestProtoUtil.
        AuditResourceProto.AccountUpdateAuditTemplate aua = AuditResourceProto.AccountUpdateAuditTemplate.newBuilder().setZaid(zaid).setZuid(zuid).setControlQueryString(url).setResponseStatus(status).build();
        RestProtoUtil.POST(AuditResource.getAccountUpdateAuditTemplateURI(), aua);
    }

    @Override
    public void doZidAudit(String zid, int type, long auditedTime, boolean isClientPortal) throws Exception
    {
        // The caller's auditedTime becomes the record's created time, so the stored time is the
        // event time rather than the time of writing.
        AuditResource.getZIDAuditURI().POST(AuditResourceProto.ZIDAudit.newBuilder().setZid(zid).setType(type).setCreatedTime(auditedTime).build());
    }

   @Override
   public void doWebSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename,    String referrer,     String userAgent,   Long createdTime,    int errorCode,    String signinTrackCookie, int requestType, boolean isClientPortal) throws Exception
    {
        // Only surrounding whitespace is removed; a null login name stays null.
        loginName = loginName != null ?loginName.trim() : loginName;
        // A limit of 100 is passed for the user agent here. The failed sign-in template below uses
        // the same limit, with 200 for the referrer.
        userAgent = Util.getUserAgent(userAgent, 100);
        // The country is resolved from the IP address. A null result becomes an empty string, so
        // setCountry always receives a string.
        String country = UserAuditTaskRunnableUpdater.getCountry(ipAddress);
        country = country != null ? country : "";
        // This web template stores the error code as a string, while SignInFailedAuditTemplate
        // below stores it as an int.
        AuditResourceProto.WebSignInFailedAudit.Builder webSignInFailedBuilder = AuditResourceProto.WebSignInFailedAudit.newBuilder().setLoginId(loginName).setZuid(zuid)
                                                                    .setErrorCode(String.valueOf(errorCode)).setIpAddress(ipAddress).setUserAgent(userAgent)
                                                                    .setCountry(country).setSigninId(signinTrackCookie);
        RestProtoUtil.POST(AuditResource.getWebSignInFailedAuditURI() , webSignInFailedBuilder.build());
    }

    @Override
    public void doSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename,
            String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, boolean isClientPortal) throws Exception
    {
        // Normalisation matches the web variant, except that the referrer is also passed through
        // the helper with a limit of 200.
        loginName = loginName != null ?loginName.trim() : loginName;
        userAgent = Util.getUserAgent(userAgent, 100);
        referrer = Util.getUserAgent(referrer, 200);
        String country = UserAuditTaskRunnableUpdater.getCountry(ipAddress);
        country = country != null ? country : "";
        // The service name is turned into a numeric app id. The request type and the sign-in
        // tracking cookie link this failure to its sign-in attempt.
        AuditResourceProto.SignInFailedAuditTemplate.Builder userSigninFailedAudit = AuditResourceProto.SignInFailedAuditTemplate.newBuilder().setLoginId(loginName).setZuid(zuid)
                                                                       .setIpAddress(ipAddress).setAppId(com.adventnet.iam.internal.Util.getServiceId(servicename)).setReferrer(referrer)
                                                                       .setUserAgent(userAgent).setCreatedTime(createdTime).setErrorCode(errorCode).setCountry(country).setRequestType(requestType).setSigninId(signinTrackCookie);
        RestProtoUtil.POST(AuditResource.getSignInFailedAuditTemplateURI() , userSigninFailedAudit.build());
    }
    
    @Override
    public void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder aca, boolean isClientPortal)throws Exception
    {
    	// Used services are computed only when the caller has not already set them, which avoids a
    	// lookup the caller has already made.
    	if(!aca.hasUsedServices())
        {
    		// The lookup is keyed by the zuid already on the builder, so the zuid must be set
    		// before this call.
    		String usedServices = AuditUtil.getUsedServicesForCloseAccount(aca.getZuid());
        	aca.setUsedServices(usedServices);
        }	
    	
    	// The template is built after the possible setUsedServices call, so the caller's builder
    	// is changed as a side effect.
    	AuditResource.getAccountCloseAuditURI().POST(aca.build());

    }
    

    @Override
    public void doMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent ,int type) throws Exception {
        // zuid+"" turns a null zuid into the literal string "null" rather than failing.
        AuditResourceProto.MailClientAuditTemplate.Builder mca = AuditResourceProto.MailClientAuditTemplate.newBuilder().setZuid(zuid+"")
        .setEmailId(emailId).setAppName(serviceName).setIpAddress(ipAddress).setUserAgent(userAgent).setAuditedTime(auditedTime);
        AuditResource.getMailClientAuditTemplateURI().POST(mca.build());
    }
    
    @Override
    public void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType,String zaaid,String zaid,String appName,Integer isActive,Long orgCreatedtime,Long orgSize, Long activeOrgSize,String zuid, boolean isClientPortal)throws Exception
    {
        // Nothing is recorded for app account operations.
        LOGGER.log(Level.FINE,"DB Impl not available for orgAudit" );
    }
    
    @Override
    public void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType,int status,Long orgCreatedtime,Long orgSize, Long activeOrgSize, String zuid)throws Exception
    {
        // Nothing is recorded for service org operations.
        LOGGER.log(Level.FINE,"DB Impl not available for orgAudit" );
    }
    
    @Override
    public void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType,String zaaid, String zaid,String appName, String userZuid, Integer userStatus, String userRole, Integer isActive,Long userCreatedtime, Long orgSize, Long activeOrgSize,String zuid,boolean isClientPortal) throws Exception
    {
        // Nothing is recorded for app account membership changes.
        LOGGER.log(Level.FINE,"DB Impl not available for app account member audit" );
    }

    @Override
    public void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive,Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception
    {
        // Nothing is recorded for service org membership changes.
        LOGGER.log(Level.FINE,"DB Impl not available for service org member audit" );
    }
    
    @Override
    public void doUserAppAudit(String zaid, String appName, String zuid, String zidType, String ipAddress, long auditedTime, String userAgent, int appId, int primarySigninMode) throws Exception
    {
        // The app id int is converted to a string. String.valueOf on the zuid gives "null" for a
        // null zuid.
        SystemResourceProto.UserApp.Builder uaBuilder = SystemResourceProto.UserApp.newBuilder().setAppId(String.valueOf(appId)).setZuid(String.valueOf(zuid)).setIpAddress(ipAddress).setCreatedTime(auditedTime);
        // The primary sign-in mode travels as a URI attribute rather than as a field of the
        // UserApp proto.
        RestProtoUtil.POST(SystemResource.getUserAppURI().addAttribute("user.primary.signin.mode", Integer.valueOf(primarySigninMode)), uaBuilder.build());
    }
    
    @Override
    public void doResourceAudit(AuditResourceProto.ResourceAuditTemplate ra, String userIp) throws Exception
    {
          // The prebuilt template is posted exactly as given.
          AuditResource.getResourceAuditTemplateURI().POST(ra);
    }

    @Override
    public void doOAuthAudit(String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken,String uAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, String zlHost, String threadId, int vMode) throws Exception
    {
        // The audit is skipped when the app's service id is in the excluded list, or when the
        // exclude-validate flag is on and the operation is VALIADTE_ACCESS. For example, with the
        // flag on, a VALIADTE_ACCESS call is skipped, while any other operation on a non-excluded
        // service is posted.
        if(!AccountsConfiguration.OAUTH_AUDIT_EXCLUDE_SERVICES.checkCommaSpearatedList(Integer.toString(com.adventnet.iam.internal.Util.getServiceId(appName)), false) && !(AccountsConfiguration.AUDIT_OAUTH_EXCLUDE_VALIDATE_MYSQL.toBooleanValue() && operation.getAsInt() == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt()))
        {
            // The thread id is prefixed before the length limit is applied, so the thread id and
            // the "_ua_" separator count toward the 240 characters.
            String userAgent = threadId+"_ua_"+uAgent;
            userAgent = com.zoho.accounts.internal.util.Util.getUserAgent(userAgent,240);
            AuditResourceProto.OAuthAuditTemplate.Builder oauthBuilder = AuditResourceProto.OAuthAuditTemplate.newBuilder().setAppId(com.adventnet.iam.internal.Util.getServiceId(appName)).setClientZid(cZid)
                    .setZid(userzid).setIpAddress(ipAddress).setTokenDigest(token)
                    .setUserAgent(userAgent).setOperationId(operation.getAsInt()).setAddedTime(validatedTime);
            // zaid is optional and is set only when valid, so the field stays absent otherwise.
            if(com.adventnet.iam.internal.Util.isValid(zaid)) {
                oauthBuilder.setZaid(zaid);
            }
            // A parent token digest is stored for every operation except VALIADTE_ACCESS, even
            // when a valid parent token is passed.
            if(com.adventnet.iam.internal.Util.isValid(parentToken) && operation != AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS) {
                oauthBuilder.setParentTokenDigest(parentToken);
            }
            AuditResource.getOAuthAuditTemplateURI().POST(oauthBuilder.build());
        }
        else {
            // Skipped audits leave only this FINE log line.
            LOGGER.log(Level.FINE,"Skipping oauth audit Mysql"); //No i18n
        }
    }
    
    @Override
    public void doMailClientFailedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime , int type) throws Exception {
        // Mail client failures reuse the sign-in failure template and URI, but set no country,
        // referrer or sign-in id, and take the email as the login id.
        AuditResourceProto.SignInFailedAuditTemplate.Builder userSigninFailedAudit = AuditResourceProto.SignInFailedAuditTemplate.newBuilder().setLoginId(emailId).setZuid(zuid)
        .setIpAddress(ipAddress).setAppId(com.adventnet.iam.internal.Util.getServiceId(serviceName))
        .setUserAgent(userAgent).setCreatedTime(auditedTime).setErrorCode(errorCode).setRequestType(requestType);
        RestProtoUtil.POST(AuditResource.getSignInFailedAuditTemplateURI() , userSigninFailedAudit.build());
    }

    @Override
    public void sendOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid, String ipAddress) throws Exception{
        // An org info update record is built with the UPDATE_ORG_INFO use case, the org's name and
        // phone, and the admin and IP that made the change.
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO.getType());
        jObj.put("ServiceName",serviceName);
        jObj.put("Zid",orgId);
        jObj.put("OrgName",orgName);
        jObj.put("Phone",phoneNumber);
        jObj.put("AdminZuid" ,adminZuid);
        jObj.put("IP_address",ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        // The record goes to the UPDATE_ORG_INFO set, scored by insertion time.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO), jObj.toString(), (double)System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@Org info update is Storing in the UPDATE_ORG_INFO in redis for missing");
    }

    @Override
    public void sendCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode, JSONObject customFieldsVsData, String adminZuid, String ipAddress) throws Exception{
        JSONObject jObj = new JSONObject();
        // The UseCase is UPDATE_CUSTOM_INFO, which distinguishes these records from org info
        // updates in the same set.
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.UPDATE_CUSTOM_INFO.getType());
        jObj.put("ServiceName",serviceName);
        jObj.put("Zid",orgId);
        jObj.put("ModuleCode",moduleCode);
        // The custom fields object is nested as-is, so it is serialised inside the record's
        // string.
        jObj.put("CustomData",customFieldsVsData);
        jObj.put("AdminZuid",adminZuid);
        jObj.put("IP_address",ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        // The set key is UPDATE_ORG_INFO, the same as for org info updates, so both kinds of
        // record share one sorted set.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO), jObj.toString(), (double)System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@ Custom info update is Storing in the UPDATE_CUSTOM_INFO in redis for missing");
    }
    @Override
    public void doFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int indexedIntValue1, int indexedIntValue2, int indexedIntValue3, String indexedStringValue1, String unindexedStringValue2, boolean isClientPortal) throws Exception {
        // Nothing is recorded for feature statistics.
        LOGGER.log(Level.FINE,"DB Impl not available for feature stats audit" ); //No i18n
    }
    @Override
    public void doApiAudit(String zaid, String zuid, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, String servicesused, boolean isClientPortal) throws Exception{
        // The call is forwarded to CSPersistenceAPIImpl's API access audit with the leading ten
        // arguments in the same order.
        CSPersistenceAPIImpl.addApiAccessAudit(zaid, zuid, loginName, currentTimeMillis, operation, ipAddress, referrer, serviceid, userAgent, ticket);
    }
    
    @Override
    public void doAccountValidateAudit(String zaid, String zuid, String loginName, long auditedTime, AccountsConstants.AuditOperation operation,
    		String ipAddress, String referrer, int serviceId, String userAgent, String ticket, long requestId,
			AccountsAuditConstants.AuditRequestType requestType,AccountsAuditConstants.TicketType tokenType) throws Exception {
    	// The call is forwarded to CSPersistenceAPIImpl's user access audit with the leading ten
    	// arguments.
    	CSPersistenceAPIImpl.addUserAccessAudit(zaid, zuid, loginName, auditedTime, operation, ipAddress, referrer, serviceId, userAgent, ticket);
	}
    
    @Override
	public void doAccountValidateAuditClient(String zaid, String zuid, String loginName, long auditedTime,
			AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket,
			long requestId, AccountsAuditConstants.AuditRequestType requestType,AccountsAuditConstants.TicketType tokenType) throws Exception {
        // Nothing is recorded for client account validation.
        LOGGER.log(Level.FINE,"DB Impl not available for Client AccountAuidt" ); //No i18n
	}
    
    @Override
    public void doAccountAudit(AuditResourceProto.AccountAuditTemplate account,AccountsConstants.AuditOperation operation,SignInParams params,long requestId) throws Exception {
               // The caller's prebuilt template is posted unchanged.
               AuditResource.getAccountAuditTemplateURI().POST(account);
    }
    
    @Override
    public void doAccountAuditClient(AuditResourceProto.AccountAuditTemplate account,AccountsConstants.AuditOperation operation,SignInParams params,long requestId) throws Exception {
               // The client variant posts to the same account audit URI as doAccountAudit, so both
               // kinds of record land together.
               AuditResource.getAccountAuditTemplateURI().POST(account);
    }

    @Override
    public void sendUserSignupNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid, String ipAddress, int primarySigninMode) throws Exception
    {
		// Nothing is recorded for user signup notifications.
		LOGGER.log(Level.FINE,"DB Impl not available for UserSignupNotification"); //No i18n
    }
    
    @Override
    public void doUserAppServiceOrgAudit(String zaid, String zuid, String ticket, String rawADT, Integer appID, String appServiceID, long parentAppServiceID, int parentServiceID, String ipAddress, String userAgent, String referrer, long auditedTime) throws Exception {
        // Nothing is recorded for user app service org audits.
        LOGGER.log(Level.FINE,"DB Impl not available for UserAppServiceOrg audit" ); //No i18n
    }

}
