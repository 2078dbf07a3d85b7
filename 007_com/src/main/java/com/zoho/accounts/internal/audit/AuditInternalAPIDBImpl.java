/*
 * Records audit events and queues CRM push data for the account service, all through shared stores
 * and holding no state of its own. Audit methods do one of three things. Some post a
 * protobuf-style template to an AuditResource URI. Some hand their fields to CSPersistenceAPIImpl.
 * The rest only log at FINE and store nothing. CRM notification methods build a JSONObject, stamp
 * it with a use case and an AuditedTime, and add its string form to a sorted set in the AUDIT
 * cache, scored by the current time in milliseconds. Which sorted set is used comes from
 * MemCacheConstants.getCRMServiceData for a CRMDataPushType. Methods do not call one another, and
 * no call order is needed.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsAuditConstants.AuditRequestType;
import com.zoho.accounts.AccountsAuditConstants.TicketType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsConstants.CRMDataPushType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.AuditResourceProto.AccountCloseAudit;
import com.zoho.accounts.AuditResourceProto.AccountUpdateAuditTemplate;
import com.zoho.accounts.AuditResourceProto.MailClientAuditTemplate;
import com.zoho.accounts.AuditResourceProto.OAuthAuditTemplate;
import com.zoho.accounts.AuditResourceProto.ResourceAuditTemplate;
import com.zoho.accounts.AuditResourceProto.SignInFailedAuditTemplate;
import com.zoho.accounts.AuditResourceProto.WebSignInFailedAudit;
import com.zoho.accounts.AuditResourceProto.ZAIDSMSAuditTemplate;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.SORGAndAppAccountAuditOperation;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Transferer;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields, so every call depends only on its arguments, the current request's user
 * and the static configuration and cache lookups it makes.
 */
public class AuditInternalAPIDBImpl implements AuditInternalAPI 
{
    /**
     * Skipped audits log at FINE, while CRM queueing logs at WARNING, so the skip messages are
     * hidden at the usual production levels but the queue messages are not.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditInternalAPIDBImpl.class.getName());
    
    @Override
    public void doSMSAudit(ZAIDSMSAuditTemplate.Builder smsAuditBuilder, boolean isClientPortal) throws Exception {
        // The builder is built at this moment, so the posted record holds the builder's contents
        // as they stand now; later edits by the caller are not sent.
        AuditResource.getZAIDSMSAuditTemplateURI().POST(smsAuditBuilder.build());
    }

    @Override
    public void doTransmailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType, String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal, String zaid) throws Exception {
        // Nothing is stored for transmail in this implementation: the call logs at FINE and
        // returns normally, so callers see no error and no record.
        LOGGER.log(Level.FINE, "DB Impl not available for TransmailAudit");
    }

    @Override
    public void doTransmailFailAudit(String zaid, String type, int sendBy, String appName, String email, int failCount, int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception {
        // Returns after a FINE log with no record written, like the other methods here that only
        // log.
        LOGGER.log(Level.FINE, "DB Impl not available for TransmailFail Audit");
    }

    @Override
    public void doMailSpamAudit(String email, String currentuserzuid, String mType, String from, String projName, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
        // Mail spam events are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for mail spam audit");
    }

    /**
     * Builds the service-creation payload and adds it to the PUSH_SERVICE_CREATION_DATA_TO_CRM set
     * whatever the usecase value is; the usecase only goes into the UseCase field. With org.json,
     * put with a null value removes the key, so null string arguments leave their fields out
     * rather than writing JSON null.
     */
    @Override
    public void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData, String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("ParentServiceName", parentServiceName);
        jObj.put("ServiceName", serviceName);
        jObj.put("OrgName", orgName);
        jObj.put("Zid", orgId);
        jObj.put("AdminZuid", adminZuid);
        // CRMMarkData is added only when IAMUtil.isValid accepts it, so an absent or rejected
        // object leaves the key out entirely.
        if (IAMUtil.isValid(crmMarkData)) {
            jObj.put("CRMMarkData", crmMarkData);
        }
        jObj.put("IP_address", ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        // -1 stays as SigninMode when the current user is not a Ticket, the ticket or its primary
        // mode fails isValid, or the lookup throws.
        int signinMode = -1;
        // The lookup sits in its own try so that a failure to read the sign-in mode is logged and
        // the push still goes ahead with -1.
        try {
            // The instanceof test comes first so that the cast on the next line cannot throw
            // ClassCastException for other user types; a null current user also fails instanceof.
            if (IAMUtil.getCurrentUser() instanceof Ticket) {
                Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                if (IAMUtil.isValid(ticket)) {
                    SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
                    if (IAMUtil.isValid(signInPrimaryModes)) {
                        signinMode = signInPrimaryModes.getPrimaryMode();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while getting signinMode for org id :  {0} , zuid : {1} , Exception : {2} :: ", new Object[]{orgId, adminZuid, e});
        }
        jObj.put("SigninMode", signinMode);
        LOGGER.log(Level.FINE, "crm push for {0}", new Object[]{jObj});
        // The score is the time of queueing, not AuditedTime, although both are read from the
        // clock within the same call.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@CRMDataPush Service creation data is pushed into redis for usecase :{0}, parentServiceName: {1}, orgId: {2}, zuid:{3}", new Object[]{usecase, parentServiceName, orgId, adminZuid});
    }

    /**
     * Same payload and set as sendCRMServiceCreationNotification, plus ClientPortalName when
     * portalName is valid; the sign-in mode is read the same way, with the same -1 default.
     */
    @Override
    public void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData, String portalName, String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("ParentServiceName", parentServiceName);
        jObj.put("ServiceName", serviceName);
        jObj.put("OrgName", orgName);
        jObj.put("Zid", orgId);
        jObj.put("AdminZuid", adminZuid);
        if (IAMUtil.isValid(crmMarkData)) {
            jObj.put("CRMMarkData", crmMarkData);
        }
        jObj.put("IP_address", ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        int signinMode = -1;
        try {
            // Reads the current user twice; the cast is reached only when the first read is a
            // Ticket.
            if (IAMUtil.getCurrentUser() instanceof Ticket) {
                Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                if (IAMUtil.isValid(ticket)) {
                    SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
                    if (IAMUtil.isValid(signInPrimaryModes)) {
                        signinMode = signInPrimaryModes.getPrimaryMode();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while getting signinMode for org id :  {0} , zuid : {1} , Exception : {2} :: ", new Object[]{orgId, adminZuid, e});
        }
        jObj.put("SigninMode", signinMode);
        // An invalid or empty portal name leaves out ClientPortalName, so the entry then looks
        // like a plain service-creation entry apart from what the caller put in UseCase.
        if (IAMUtil.isValid(portalName)) {
            jObj.put("ClientPortalName", portalName);
        }
        LOGGER.log(Level.FINE, "crm push for {0}", new Object[]{jObj});
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@CRMDataPush Service creation data is pushed into redis for usecase :{0}, parentServiceName: {1}, orgId: {2}, zuid:{3}, portalName: {4}", new Object[]{usecase, parentServiceName, orgId, adminZuid, portalName});
    }

    /**
     * Always goes into the PUSH_SERVICE_CLOSE_DATA_TO_CRM set; the usecase argument only fills
     * UseCase.
     */
    @Override
    public void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String orgId, String serviceName, String adminZuid) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("Zid", orgId);
        jObj.put("ServiceName", serviceName);
        jObj.put("AdminZuid", adminZuid);
        jObj.put("AuditedTime", System.currentTimeMillis());
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@CRMDataPush Service close data is pushed into redis for usecase :{0}, orgId: {1}, serviceName: {2}", new Object[]{usecase, orgId, serviceName});
    }

    /**
     * Unlike sendCRMServiceCloseNotification, the target set comes from the usecase argument
     * itself, and Zid is the fixed marker "Signup_Potential" because no org id is passed.
     */
    @Override
    public void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("Zid", "Signup_Potential");
        jObj.put("ServiceName", serviceName);
        jObj.put("AdminZuid", adminZuid);
        jObj.put("AuditedTime", System.currentTimeMillis());
        // A different usecase value routes the entry to a different sorted set, so the caller's
        // choice decides which consumer reads it.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(usecase), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@CRMDataPush Service close data is pushed into redis for usecase :{0}, serviceName: {1}, adminZuid: {2}", new Object[]{usecase, serviceName, adminZuid});
    }

    /**
     * Both overloads write to the PUSH_SIGNUP_DATA set; this one takes fixed fields and leaves out
     * optional ones.
     */
    @Override
    public void sendCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef, int employeeCount, String remoteIp, String signupEdition, String zipIp) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.PUSH_SIGNUP_DATA.getType());
        jObj.put("Zuid", zuid);
        jObj.put("Mobile", mobile);
        // CountryCode is added only when valid; an empty code leaves the key out rather than
        // storing an empty string.
        if (IAMUtil.isValid(countryCode)) {
            jObj.put("CountryCode", countryCode);
        }
        jObj.put("MarkRef", markRef);
        // -1 marks an unknown employee count. For example, employeeCount -1 gives no EmployeeCount
        // key, and 25 gives "EmployeeCount":25.
        if (employeeCount != -1) {
            jObj.put("EmployeeCount", employeeCount);
        }
        jObj.put("IpAddress", remoteIp);
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("signup_edition", signupEdition);
        jObj.put("zip_ip", zipIp);
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.PUSH_SIGNUP_DATA), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@ CRM Signup Data is Storing the CRMSignupDataNotification in redis for missing");
    }

    /**
     * Copies every entry of signupDetails into the payload after Zuid and IpAddress but before
     * AuditedTime.
     */
    @Override
    public void sendCRMSignupDataNotification(String zuid, String remoteIp, Map<String, String> signupDetails) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.PUSH_SIGNUP_DATA.getType());
        jObj.put("Zuid", zuid);
        jObj.put("IpAddress", remoteIp);
        if (IAMUtil.isValid(signupDetails)) {
            // Because the map is copied after the fixed fields, a map key named UseCase, Zuid or
            // IpAddress replaces those values. AuditedTime is written after the loop, so the clock
            // value replaces any map entry with that key.
            for (String key : signupDetails.keySet()) {
                jObj.put(key, signupDetails.get(key));
            }
        }
        jObj.put("AuditedTime", System.currentTimeMillis());
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.PUSH_SIGNUP_DATA), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@ CRM Signup Data is Storing the CRMSignupDataNotification in redis for missing");
    }

    /**
     * Queued into the UPDATE_USER_STATUS set; UpdateData is added only when valid.
     */
    @Override
    public void sendCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmails, String status, String billingcountry, JSONObject updateData) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.UPDATE_USER_STATUS.getType());
        jObj.put("Email", emailId);
        jObj.put("UnSubscribeEmailIds", unSubscribeEmails);
        jObj.put("Status", status);
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("BillingCountry", billingcountry);
        if (IAMUtil.isValid(updateData)) {
            jObj.put("UpdateData", updateData);
        }
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(AccountsConstants.CRMDataPushType.UPDATE_USER_STATUS), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@ CRM User Status Update is Stored in redis");
    }

    /**
     * Adds the use case and time to the caller's own JSONObject and queues it in the set for that
     * use case.
     */
    @Override
    public void sendCRMPushData(AccountsConstants.CRMDataPushType useCase, JSONObject crmPushData) throws Exception {
        // Returns silently with nothing queued when either argument fails isValid, so callers get
        // no sign that the data was dropped.
        if (!IAMUtil.isValid(crmPushData) || !IAMUtil.isValid(useCase)) {
            return;
        }
        // These puts change the object the caller passed in and overwrite any USECASE or
        // AUDITED_TIME key it already held.
        crmPushData.put(AccountsInternalConst.CRMPushDataKey.USECASE.getKey(), useCase.getType());
        crmPushData.put(AccountsInternalConst.CRMPushDataKey.AUDITED_TIME.getKey(), System.currentTimeMillis());
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(useCase), crmPushData.toString(), System.currentTimeMillis());
        // optString returns an empty string when SERVICE_NAME or ADMIN_ZUID is missing, so the log
        // line still prints for payloads without those keys.
        LOGGER.log(Level.WARNING, "@@@CRM Push data is pushed into redis for usecase :{0}, serviceName: {1}, adminZuid: {2}", new Object[]{useCase, crmPushData.optString(AccountsInternalConst.CRMPushDataKey.SERVICE_NAME.getKey()), crmPushData.optString(AccountsInternalConst.CRMPushDataKey.ADMIN_ZUID.getKey())});
    }

    @Override
    public void doCampaignCRMSynFailedAudit(String email, String unsubscribeEmailList, int isDoubleOptin, String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException, int operationId, long auditedTime) throws Exception {
        LOGGER.log(Level.FINE, "DB Impl not available for CRM sync fail");
    }

    @Override
    public void doUserUpdateAudit(String zaid, String zuid, String url, int status, long auditedTime, boolean isClientPortal) throws Exception {
        // Posts an AccountUpdateAuditTemplate holding the account, user, control query string and
        // response status through RestProtoUtil.POST.
        AccountUpdateAuditTemplate aua = AccountUpdateAuditTemplate.newBuilder().setZaid(zaid).setZuid(zuid).setControlQueryString(url).setResponseStatus(status).build();
        RestProtoUtil.POST(AuditResource.getAccountUpdateAuditTemplateURI(), aua);
    }

    @Override
    public void doWebSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, String clientId, boolean isClientPortal, IdentityProvider idp, String invalidInput, SignInPrimaryModes inputType) throws Exception {
        // Trims the login name when present; a null login name stays null.
        loginName = (loginName != null) ? loginName.trim() : loginName;
        // Passes the user agent through Util.getUserAgent with 100, and the result is what gets
        // stored.
        userAgent = Util.getUserAgent(userAgent, 100);
        String country = UserAuditTaskRunnableUpdater.getCountry(ipAddress);
        // A failed country lookup becomes an empty string, so setCountry always gets a non-null
        // value.
        country = (country != null) ? country : "";
        // The error code is stored as its decimal text, so errorCode 401 becomes "401".
        WebSignInFailedAudit.Builder webSignInFailedBuilder = WebSignInFailedAudit.newBuilder().setLoginId(loginName).setZuid(zuid).setErrorCode(String.valueOf(errorCode)).setIpAddress(ipAddress).setUserAgent(userAgent).setCountry(country).setSigninId(signinTrackCookie);
        RestProtoUtil.POST(AuditResource.getWebSignInFailedAuditURI(), webSignInFailedBuilder.build());
    }

    @Override
    public void doSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, String clientId, boolean isClientPortal, IdentityProvider idp) throws Exception {
        // The login name, user agent and country are prepared as in doWebSignInFailedAudit; the
        // referrer is also passed through Util.getUserAgent, with 200.
        loginName = (loginName != null) ? loginName.trim() : loginName;
        userAgent = Util.getUserAgent(userAgent, 100);
        referrer = Util.getUserAgent(referrer, 200);
        String country = UserAuditTaskRunnableUpdater.getCountry(ipAddress);
        country = (country != null) ? country : "";
        // The service name is turned into a numeric app id with Util.getServiceId before it is
        // stored.
        SignInFailedAuditTemplate.Builder userSigninFailedAudit = SignInFailedAuditTemplate.newBuilder().setLoginId(loginName).setZuid(zuid).setIpAddress(ipAddress).setAppId(com.adventnet.iam.internal.Util.getServiceId(servicename)).setReferrer(referrer).setUserAgent(userAgent).setCreatedTime(createdTime).setErrorCode(errorCode).setCountry(country).setRequestType(requestType).setSigninId(signinTrackCookie);
        RestProtoUtil.POST(AuditResource.getSignInFailedAuditTemplateURI(), userSigninFailedAudit.build());
    }

    @Override
    public void doSignUpFailedAudit(int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int type, int mode, int idp, String errorCode, String identifier, boolean isClientPortal) throws Exception {
        // Sign-up failures are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for SignUpfailed audit");
    }

    /**
     * Fills in used services only when the caller's builder has none, so a value set by the caller
     * is kept.
     */
    @Override
    public void doAccountCloseAudit(AccountCloseAudit.Builder aca, boolean isClientPortal, JSONArray identifierArray, JSONArray accountArray, int operation, String referrer, String registeredIPAddress, String localeInfo, String firstName, String lastName) throws Exception {
        if (!aca.hasUsedServices()) {
            // Looks up the services for the zuid already on the builder, so the builder must carry
            // a zuid before this call.
            String usedServices = AuditUtil.getUsedServicesForCloseAccount(aca.getZuid());
            // Changes the caller's builder, so the looked-up value is still on it after the method
            // returns.
            aca.setUsedServices(usedServices);
        }
        AuditResource.getAccountCloseAuditURI().POST(aca.build());
    }

    @Override
    public void doMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) throws Exception {
        // "" + zuid turns a null zuid into the text "null" instead of failing. The audited time is
        // taken from the argument, not from the clock.
        MailClientAuditTemplate.Builder mca = MailClientAuditTemplate.newBuilder().setZuid("" + zuid).setEmailId(emailId).setAppName(serviceName).setIpAddress(ipAddress).setUserAgent(userAgent).setAuditedTime(auditedTime);
        AuditResource.getMailClientAuditTemplateURI().POST(mca.build());
    }

    @Override
    public void doClientMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, int type) throws Exception {
        // Client-portal mail client success is only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for orgAudit");
    }

    @Override
    public void doAppAccountAudit(SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, Integer isActive, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
        // App account events are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for orgAudit");
    }

    @Override
    public void doServiceOrgAudit(SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, int status, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
        // Service org events are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for orgAudit");
    }

    @Override
    public void doAppAccountMemberAudit(SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, String userZuid, Integer userStatus, String userRole, Integer isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
        // App account member events are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for app account member audit");
    }

    @Override
    public void doServiceOrgMemberAudit(SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
        // Service org member events are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for service org member audit");
    }

    @Override
    public void doAccountOrgAudit(SORGAndAppAccountAuditOperation opType, String zaid, long orgCreatedtime, String appName, JSONArray identifierArray, boolean isClientPortal, int orgType, String zaaid, String zsoid) throws Exception {
        // Account org events are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for Account Org Audit");
    }

    @Override
    public void doUserAppAudit(String zaid, String appName, String zuid, String zidType, String ipAddress, long auditedTime, String userAgent, int appId, int primarySigninMode) throws Exception {
        // User app events are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available");
    }

    @Override
    public void doResourceAudit(ResourceAuditTemplate ra, String userIp, String columns, String zaaid, String zsoid, String orgType, JSONArray parent, long autoId, String pageURL, String referrer, String agentServerRequestId, String ownerZaid) throws Exception {
        // Posts the template exactly as the caller built it; none of the other arguments are
        // written into it here.
        AuditResource.getResourceAuditTemplateURI().POST(ra);
    }

    /**
     * Decides in two steps whether an OAuth event is posted, then builds and posts an
     * OAuthAuditTemplate.
     */
    @Override
    public void doOAuthAudit(String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String tokenAID, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, String zlHost, String threadId, int vMode, String deviceId, String referrer, String appServiceID, String parentAppServiceID, int parentAppID, int orgType, int parentOrgType) throws Exception {
        // The app's numeric service id, as decimal text, is checked against
        // OAUTH_AUDIT_EXCLUDE_SERVICES; a match returns before any record is built.
        if (AccountsConfiguration.OAUTH_AUDIT_EXCLUDE_SERVICES.checkCommaSpearatedList(Integer.toString(com.adventnet.iam.internal.Util.getServiceId(appName)), false)) {
            LOGGER.log(Level.FINE, "Skipping oauth audit Mysql");
            return;
        }
        // Posts unless the exclude-validate flag is on and the operation is VALIADTE_ACCESS. For
        // example, with the flag true, VALIADTE_ACCESS is skipped but every other operation is
        // posted; with the flag false, every operation is posted.
        if ( !AccountsConfiguration.AUDIT_OAUTH_EXCLUDE_VALIDATE_MYSQL.toBooleanValue() || operation.getAsInt() != OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt() ) {
            // Packs thread, device and agent into one field. For example, threadId "t1", deviceId
            // "d9" and uAgent "Mozilla" give "t1_di_d9_ua_Mozilla", which is then passed through
            // Util.getUserAgent with 240.
            String userAgent = threadId + "_di_" + deviceId + "_ua_" + uAgent;
            userAgent = Util.getUserAgent(userAgent, 240);
            OAuthAuditTemplate.Builder oauthBuilder = OAuthAuditTemplate.newBuilder().setAppId(com.adventnet.iam.internal.Util.getServiceId(appName)).setClientZid(cZid).setZid(userzid).setIpAddress(ipAddress).setTokenDigest(token).setUserAgent(userAgent).setOperationId(operation.getAsInt()).setAddedTime(validatedTime);
            // zaid is optional; when it fails Util.isValid, the template is posted without one.
            if (com.adventnet.iam.internal.Util.isValid(zaid)) {
                oauthBuilder.setZaid(zaid);
            }
            // The parent token digest is kept only for operations other than VALIADTE_ACCESS. A
            // VALIADTE_ACCESS event only gets this far when the exclude flag is off.
            if (com.adventnet.iam.internal.Util.isValid(parentToken) && operation != OAuthAuditOpeation.VALIADTE_ACCESS) {
                oauthBuilder.setParentTokenDigest(parentToken);
            }
            AuditResource.getOAuthAuditTemplateURI().POST(oauthBuilder.build());
        } else {
            LOGGER.log(Level.FINE, "Skipping oauth audit Mysql");
        }
    }

    @Override
    public void doMailClientFailedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type, String hashedPassword) throws Exception {
        // Mail client failures go into the same sign-in failed template and URI as
        // doSignInFailedAudit, with the email as login id. No trimming and no country lookup
        // happen here.
        SignInFailedAuditTemplate.Builder userSigninFailedAudit = SignInFailedAuditTemplate.newBuilder().setLoginId(emailId).setZuid(zuid).setIpAddress(ipAddress).setAppId(com.adventnet.iam.internal.Util.getServiceId(serviceName)).setUserAgent(userAgent).setCreatedTime(auditedTime).setErrorCode(errorCode).setRequestType(requestType);
        RestProtoUtil.POST(AuditResource.getSignInFailedAuditTemplateURI(), userSigninFailedAudit.build());
    }

    /**
     * Queues an org info update in the UPDATE_ORG_INFO set; null arguments drop their keys.
     */
    @Override
    public void sendOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid, String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", CRMDataPushType.UPDATE_ORG_INFO.getType());
        jObj.put("ServiceName", serviceName);
        jObj.put("Zid", orgId);
        jObj.put("OrgName", orgName);
        jObj.put("Phone", phoneNumber);
        jObj.put("AdminZuid", adminZuid);
        jObj.put("IP_address", ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(CRMDataPushType.UPDATE_ORG_INFO), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@Org info update is Storing in the UPDATE_ORG_INFO in redis for missing");
    }

    /**
     * Queues custom field data with UseCase UPDATE_CUSTOM_INFO.
     */
    @Override
    public void sendCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode, JSONObject customFieldsVsData, String adminZuid, String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", CRMDataPushType.UPDATE_CUSTOM_INFO.getType());
        jObj.put("ServiceName", serviceName);
        jObj.put("Zid", orgId);
        jObj.put("ModuleCode", moduleCode);
        jObj.put("CustomData", customFieldsVsData);
        jObj.put("AdminZuid", adminZuid);
        jObj.put("IP_address", ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        // The entry goes into the set returned for UPDATE_ORG_INFO, the same set
        // sendOrgInfoUpdateNotification uses, so only the UseCase field tells the two kinds of
        // entry apart in that set.
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(CRMDataPushType.UPDATE_ORG_INFO), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@ Custom info update is Storing in the UPDATE_CUSTOM_INFO in redis for missing");
    }

    @Override
    public void doFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int indexedIntValue1, int indexedIntValue2, int indexedIntValue3, String indexedStringValue1, String unindexedStringValue2, boolean isClientPortal) throws Exception {
        // Feature statistics are only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for feature stats audit");
    }

    @Override
    public void doApiAudit(String zaid, String zuid, String loginName, long currentTimeMillis, AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, String servicesused, boolean isClientPortal) throws Exception {
        // Hands the fields to CSPersistenceAPIImpl.addApiAccessAudit; servicesused and
        // isClientPortal are not passed on.
        CSPersistenceAPIImpl.addApiAccessAudit(zaid, zuid, loginName, currentTimeMillis, operation, ipAddress, referrer, serviceid, userAgent, ticket);
    }

    @Override
    public void doAccountValidateAudit(String zaid, String zuid, String loginName, long auditedTime, AuditOperation operation, String ipAddress, String referrer, int serviceId, String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, TicketType tokenType) throws Exception {
        // Hands the fields to CSPersistenceAPIImpl.addUserAccessAudit; requestId, requestType and
        // tokenType are not passed on.
        CSPersistenceAPIImpl.addUserAccessAudit(zaid, zuid, loginName, auditedTime, operation, ipAddress, referrer, serviceId, userAgent, ticket);
    }

    @Override
    public void doAccountValidateAuditClient(String zaid, String zuid, String loginName, long auditedTime, AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, long requestId, AuditRequestType requestType, TicketType tokenType) throws Exception {
        // The client-portal validate audit is only logged at FINE here.
        LOGGER.log(Level.FINE, "DB Impl not available for Client AccountAuidt");
    }


    /**
     * Sign-up, sign-in, sign-out and close, in both the normal and client forms, all post the
     * caller's template unchanged to the account audit URI. The template itself must therefore
     * carry whatever tells these events apart.
     */
    @Override
    public void doAccountSignUpAudit(AuditResourceProto.AccountAuditTemplate aa,AuditOperation operation,long requestId,long autoId) throws Exception{
    	
    	AuditResource.getAccountAuditTemplateURI().POST(aa);

    }
    
    @Override
    public void doAccountSignInAudit(AuditResourceProto.AccountAuditTemplate aa,AuditOperation operation,SignInParams params,long requestId,long autoId) throws Exception{
    	// Posts to the same URI as sign-up; params is not read here.
    	AuditResource.getAccountAuditTemplateURI().POST(aa);
    }
    
    @Override
    public void doAccountSignOutAudit(AuditResourceProto.AccountAuditTemplate aa,AuditOperation operation,long requestId,long autoId,long signInTime) throws Exception{
    	// signInTime is not added to the template here; only what the caller put in aa is stored.
    	AuditResource.getAccountAuditTemplateURI().POST(aa);
    }
    
    @Override
    public void doUserAccountCloseAudit(AuditResourceProto.AccountAuditTemplate aa,AuditOperation operation,long requestId,long autoId) throws Exception{
    	// The account close event is recorded with the same template type and URI as the sign-in
    	// events.
    	AuditResource.getAccountAuditTemplateURI().POST(aa);
    }

    @Override
    public void doAccountSignUpAuditClient(AuditResourceProto.AccountAuditTemplate aa,AuditOperation operation,long requestId,long autoId) throws Exception{
    	// The client form posts to the same URI as the non-client form, so client records are told
    	// apart only by template contents.
    	AuditResource.getAccountAuditTemplateURI().POST(aa);

    }
    
    @Override
    public void doAccountSignInAuditClient(AuditResourceProto.AccountAuditTemplate aa,AuditOperation operation,SignInParams params,long requestId,long autoId) throws Exception{
    	// Same as doAccountSignInAudit, including that params is not read.
    	AuditResource.getAccountAuditTemplateURI().POST(aa);

    }
    
    @Override
    public void doAccountSignOutAuditClient(AuditResourceProto.AccountAuditTemplate aa,AuditOperation operation,long requestId,long autoId,long signInTime) throws Exception{
    	// Same as doAccountSignOutAudit for client accounts.
    	AuditResource.getAccountAuditTemplateURI().POST(aa);

    }
    
    @Override
    public void doUserAccountCloseAuditClient(AuditResourceProto.AccountAuditTemplate aa,AuditOperation operation,long requestId,long autoId) throws Exception{
    	// Same as doUserAccountCloseAudit for client accounts.
    	AuditResource.getAccountAuditTemplateURI().POST(aa);
    }

    /**
     * Queues a user-level signup potential in the PUSH_SERVICE_CREATION_DATA_TO_CRM set, with Zid
     * set to the "Signup_Potential" marker.
     */
    @Override
    public void sendUserSignupNotification(CRMDataPushType usecase, String serviceName, String adminZuid, String ipAddress, int primarySigninMode) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("ServiceName", serviceName);
        jObj.put("Zid", "Signup_Potential");
        jObj.put("AdminZuid", adminZuid);
        jObj.put("IP_address", ipAddress);
        // The per-service delay is read as text with a default of "0"; a value that is not numeric
        // makes parseLong throw NumberFormatException, and nothing is queued.
        String delayInMillis = AppConfiguration.getConfiguration(serviceName, "crmpush.user.potential.delay", "0");
        long delay = Long.parseLong(delayInMillis);
        // AuditedTime is shifted into the future by the delay, while the sorted-set score on the
        // put below stays at the current time. For example, a delay of "60000" puts AuditedTime
        // one minute ahead of the score.
        jObj.put("AuditedTime", System.currentTimeMillis() + delay);
        // The mode from the current request is preferred; the caller's primarySigninMode is used
        // only when that lookup gives -1.
        int signinMode = Util.getPrimarySigninModeForCRMPush();
        if (signinMode == -1) {
            signinMode = primarySigninMode;
        }
        jObj.put("SigninMode", signinMode);
        MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSet(MemCacheConstants.getCRMServiceData(CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM), jObj.toString(), System.currentTimeMillis());
        LOGGER.log(Level.WARNING, "@@@CRMDataPush User Signup Notification data is pushed into redis for usecase :{0}, serviceName: {1}, zuid:{2}", new Object[]{usecase, serviceName, adminZuid});
    }

	@Override
	public void doUserAppServiceOrgAudit(String zaid, String zuid, String rawADTMask, TicketType tokenType,
			String remoteIp, String userIp, String userAgent, String pageURL, String referer, long auditedTime,
			String appServiceID, int sOrgType, String parentAppServiceID, int parentSorgType, int serviceAppId,
			String agentServerIp, String agentRequestId, String receivingServerIp, String receivingRequestId,
			boolean isSuspicious, String mdmToken) throws Exception {
	    // UserAppServiceOrg events are only logged at FINE here.
	    LOGGER.log(Level.FINE, "DB Impl not available for UserAppServiceOrg audit");

	}

	/**
	 * ACS token events are only logged at FINE here.
	 */
	@Override
	public void doACSTokenAudit(String zuid, String acsToken) throws Exception {
		// DUMMY METHOD
		LOGGER.log(Level.FINE, "DB Impl not available for ACSToken audit");

	}
	
	/**
	 * User service events are only logged at FINE here; nothing is stored.
	 */
	@Override
	public void doUserServiceAudit(String resourceType, Transferer.Method method, JSONObject serviceInfo,
	        long auditedTime) throws Exception {
		//DUMMY METHOD
	    LOGGER.log(Level.FINE, "DB Impl not available for Cassandra audit");
		
	}

	/**
	 * Reauth successes are only logged at FINE here.
	 */
	@Override
	public void doReauthSuccessAudit(String zaid, String zuid, int serviceId, String tokenDigest, Long reqId,
			String actionId, String remoteIp, String userAgent, String referer, boolean isClientPortal,
			String clientZid, String serviceUrl, long auditedTime, AuthFactor factor, IdentityProvider idp, AuthType type,
			boolean isCrossDCSmartSigninReauth, boolean isSilentReauth) throws Exception {
		// Dummy methd
		LOGGER.log(Level.FINE, "DB Impl not available for reauth success audit");
		
	}

	/**
	 * Declares no checked exception, unlike the other methods, and only logs at FINE.
	 */
	@Override
	public void doRadiusAuthAudit(int orgType, String zaid, String zaaid, String zuid, String emailId, long auditedTime,
	        String radiusClientIp, String callerStationId, String ssid, String callingStationId, int statusCode,
	        String hashedPassword, int auditFrom, JSONArray radiusAuditAttribues) {
	    LOGGER.log(Level.FINE, "DB Impl not available for radius auth audit");
	}
}
