/*
 * Declares one entry point per audited or notified event, each taking that event's fields either
 * as plain arguments or as an AuditResourceProto builder or template. Every method carries an
 * AuditType annotation whose store value names an AuditStorage constant, so several methods can
 * target the same store. Many methods end with an isSync flag, while the Notification-bound
 * methods take none. Every method declares throws Exception, so callers must handle or propagate
 * any failure.
 */
package com.zoho.accounts.internal.audit;

import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.audit.InternalAuditUtil.AuditStorage;
import com.zoho.accounts.internal.audit.InternalAuditUtil.AuditType;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import org.json.JSONObject;

/**
 * Callers depend only on these signatures, so adding, reordering or retyping a parameter changes
 * every implementation and every call site at once.
 */
public interface AuditInternalAPI
{

    /**
     * The caller fills in the builder before passing it, unlike most methods here, which receive
     * raw field values.
     */
    @AuditType(store = AuditStorage.SMSAudit)
    void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder builder, boolean isSync) throws Exception;

    /**
     * Three methods share the TransmailAudit store: this one for a sent mail with its error code
     * and bodies, the next for a failed send with retry data, and doMailSpamAudit.
     */
    @AuditType(store = AuditStorage.TransmailAudit)
    void doTransmailAudit(String mailKey, int errCode, String subject, String text, String html, String from,
						  String tomail, String content, String clientId, String mailType, String transactionId,
						  String errorMsg, boolean isSync) throws Exception;

    /**
     * Unlike doTransmailAudit, this takes fromName, a retryCount, a retryTime and a category.
     */
    @AuditType(store = AuditStorage.TransmailAudit)
    void doTransmailFailAudit(String subject, String toMail, int retryCount, String fromMail, String fromName,
							  int errCode, int category, String clientId, String transactionId, long retryTime, boolean isSync) throws Exception;

    @AuditType(store = AuditStorage.TransmailAudit)
    void doMailSpamAudit(String zuid, String mailKey, String from, String to, String content, String subject,
                         String clientId, String remoteAddress, String mailType, boolean isSync) throws Exception;

    /**
     * This starts ten consecutive methods bound to the Notification store, which continue through
     * doCampaignCRMSynFailedAudit. None of them takes an isSync flag.
     */
    @AuditType(store = AuditStorage.Notification)
    void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType type, String service, String serviceId,
                                            String service_name, String domain, String country, JSONObject optionalParams,
                                            String requestId) throws Exception;

    /**
     * Here country comes after optionalParams, while sendCRMServiceCreationNotification puts
     * country before optionalParams. Positional String arguments are easy to swap between the two.
     */
    @AuditType(store = AuditStorage.Notification)
    void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType type, String zuid, String email,
                                                  String clientService, String clientServiceName, String domain,
                                                  JSONObject optionalParams,
                                                  String country, String requestId) throws Exception;

    @AuditType(store = AuditStorage.Notification)
    void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType type, String zuid, String closedService,
                                         String closedServiceName) throws Exception;

    @AuditType(store = AuditStorage.Notification)
    void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType type, String zuid, String closedService) throws Exception;

    @AuditType(store = AuditStorage.Notification)
    void sendCRMSignupDataNotification(String zuid, String email, String dname, String lname, int isEmailVerified,
                                       String requestId) throws Exception;

    /**
     * crmMigrationURLVal is passed as an array, and the contract fixes neither its length nor the
     * meaning of each element.
     */
    @AuditType(store = AuditStorage.Notification)
    void sendCRMUserStatusUpdateNotification(String zuid, String[] crmMigrationURLVal, String adminStr) throws Exception;

    @AuditType(store = AuditStorage.Notification)
    void sendOrgInfoUpdateNotification(String zuid, String orgName, String domain,
                                       String city, String state,
                                       String requestId) throws Exception;

    @AuditType(store = AuditStorage.Notification)
    void sendCustomInfoUpdateNotification(String zuid, String email,
                                          int optType, JSONObject additionalInfo,
                                          String firstName,
                                          String requestId) throws Exception;

    @AuditType(store = AuditStorage.Notification)
    void sendUserSignupNotification(AccountsConstants.CRMDataPushType type, String zuid, String email,
                                    String sourceService, int signUpMigrated) throws Exception;

    /**
     * The payload arrives as a String, and isJSON travels alongside it as a separate flag, so this
     * signature does not itself say whether jsonData parses as JSON.
     */
    @AuditType(store = AuditStorage.Notification)
    void doCampaignCRMSynFailedAudit(String url, String relatedTo, int type, String jsonData,
								     boolean primaryKey, boolean isJSON, int retryCount, long time) throws Exception;

    @AuditType(store = AuditStorage.UserUpdateAudit)
    void doUserUpdateAudit(String zuid, String status, String modifiedBy, int request,
                           long time, boolean isSync) throws Exception;

    @AuditType(store = AuditStorage.ZidAudit)
    void doZidAudit(String clientId, int eventCode, long time, boolean isSync) throws Exception;

    /**
     * This has the same parameter list as doSignInFailedAudit and targets the same store, so the
     * method name is the only thing that tells the two apart. time is a boxed Long and may
     * therefore be null.
     */
    @AuditType(store = AuditStorage.SignInFailedAudit)
    void doWebSignInFailedAudit(String ticketId, String email, String ipAddress, String reason,
                             String userAgent, String status, String country,
                             Long time, int type, String requestId, int track, boolean isSync) throws Exception;

    @AuditType(store = AuditStorage.SignInFailedAudit)
    void doSignInFailedAudit(String ticketId, String email, String ipAddress, String reason,
                             String userAgent, String status, String country,
                             Long time, int type, String requestId, int track, boolean isSync) throws Exception;

    @AuditType(store = AuditStorage.AccountCloseAudit)
    void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder builder, boolean isSync) throws Exception;

    @AuditType(store = AuditStorage.MailClientSuccessAudit)
    void doMailClientSuccessAudit(String toMail, String subject, String fromMail, long smtpTime, String mailKey,
								  String mailType, String clientId, int errCode) throws Exception;

    /**
     * Four methods share the OrgAudit store and each takes a SORGAndAppAccountAuditOperation as
     * its first argument. Several numeric fields are boxed, so callers may pass null where a value
     * does not apply.
     */
    @AuditType(store = AuditStorage.OrgAudit)
    void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation operation, String scopeId, String orgId, String apporgId,
                           Integer role, Long doj, Long updatedAt, Long updatedUpto,
                           String updatedBy, boolean isSync) throws Exception;

    /**
     * prevStatus is a nullable Integer, while newStatus is a primitive int that must always be
     * supplied. This fits a change that may have no earlier status.
     */
    @AuditType(store = AuditStorage.OrgAudit)
    void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation operation, String orgId, Integer prevStatus, int newStatus,
                           Long startTime, Long endTime, Long updatedUpto,
                           String updatedBy) throws Exception;

    /**
     * This is the only OrgAudit method that carries both host and adminId, and it ends with isSync
     * like doAppAccountAudit. The other two OrgAudit methods have no isSync.
     */
    @AuditType(store = AuditStorage.OrgAudit)
    void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation operation, String updatedBy, String adminId, String host, String serviceDetails,
                                 Integer status, String appOrgDetails, Integer moveOutServices, Long movedtoDC,
                                 Long imStatus, Long updatedAt, String movedUserTopics, boolean isSync) throws Exception;

    @AuditType(store = AuditStorage.OrgAudit)
    void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation operation, String binId, Integer infoLevel, String primaryOrgId, Integer moveOutStatus, Integer memberStatus,
                                 boolean enableResponsePhone, Long satus, Long movedAt, Long movedFrom, String userGuId) throws Exception;

    /**
     * Unlike its neighbours, this has no isSync flag and no time argument beyond cdate.
     */
    @AuditType(store = AuditStorage.UserAppAudit)
    void doUserAppAudit(String info_level, String cid, String mcomp, String screen_name, String occupation, long cdate,
                        String bin_id, int isimreg, int isolduser) throws Exception;

    /**
     * A finished template is passed in together with a separate bins_id.
     */
    @AuditType(store = AuditStorage.ResourceAudit)
    void doResourceAudit(AuditResourceProto.ResourceAuditTemplate template, String bins_id) throws Exception;

    /**
     * The operation enum sits in the middle of a long positional list that mixes an int error with
     * a String errorCode. Callers must match the order exactly.
     */
    @AuditType(store = AuditStorage.OAuthAudit)
    void doOAuthAudit(String clientId, String zuid, int clientType, String clientName, String displayName,
                                       String clientUrl, String portalName, String portalUrl,
                                       String domainName, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation oAuthAuditOpeation,
                                       long dateTime, String ticket, boolean isSync, int error, String errorCode,
                                       String transId, int apiId) throws Exception;

    @AuditType(store = AuditStorage.MailClientFailedAudit)
    void doMailClientFailedAudit(String toMail, String subject, String fromMail, long smtpTime, String mailKey,
								 String mailType, String clientId, int errCode, int retryCount, long retryTime, int category) throws Exception;

    /**
     * cdate is a long, but time is a String, so the two timestamps here have different types.
     */
    @AuditType(store = AuditStorage.FeatureStatisticsAudit)
    void doFeatureStatisticsAudit(String reason, String userAgent, int origin, int message, String countryFrom, String countryTo,
                                  String bin_id, String mcomp, long cdate, int clientId, int categoryId, int attempts,
                                  String errorMessage, String time, boolean isSync) throws Exception;

    /**
     * This takes both an AuditOperation enum and a free-form String operation as separate
     * arguments.
     */
    @AuditType(store = AuditStorage.ApiAudit)
    void doApiAudit(String requestResponseBody, String params, String requester, long timeTaken, AccountsConstants.AuditOperation auditOperation,
                    String methodName, String errorMessage, int objectId, String objectType, String operation, String auditId,
                    boolean isSync) throws Exception;

    /**
     * This and doAccountValidateAuditClient target different stores and share only the
     * AuditOperation, AuditRequestType and TicketType parameter types. Their other fields differ
     * in both name and order.
     */
    @AuditType(store = AuditStorage.AccountValidateAudit)
    void doAccountValidateAudit(String email, String ticket, String whoIs, long time, AccountsConstants.AuditOperation auditOperation,
                                  String message, String domain, int status, String clientId, String userAgent,
                                  long ipReputation, AccountsAuditConstants.AuditRequestType requestType, AccountsAuditConstants.TicketType ticketType) throws Exception;

    @AuditType(store = AuditStorage.AccountValidateAuditClient)
    void doAccountValidateAuditClient(String accountValidatorResult, String providerMessage, String ip, long responseTime,
                                                           AccountsConstants.AuditOperation auditOperation, String transactionId, String accountZuid, int statusCode,
                                                           String requestPayload, String responseData, long validateTime,
                                                           AccountsAuditConstants.AuditRequestType validationType, AccountsAuditConstants.TicketType validatorName) throws Exception;

    /**
     * This has exactly the same signature as doAccountAuditClient. Only the annotated store,
     * AccountAudit versus AccountAuditClient, distinguishes the two.
     */
    @AuditType(store = AuditStorage.AccountAudit)
    void doAccountAudit(AuditResourceProto.AccountAuditTemplate template, AccountsConstants.AuditOperation operation, SignInParams signInParams, long time) throws Exception;

    @AuditType(store = AuditStorage.AccountAuditClient)
    void doAccountAuditClient(AuditResourceProto.AccountAuditTemplate template, AccountsConstants.AuditOperation operation, SignInParams signInParams, long time) throws Exception;

    /**
     * org_id and product_com are primitive longs and must always be supplied, while isPrimary is a
     * boxed Integer and may be null.
     */
    @AuditType(store = AuditStorage.AppServiceOrgAudit)
    void doUserAppServiceOrgAudit(String bin_id, String service_id, String service_name, String display_name,
                                  Integer isPrimary, String domain_name, long product_com, int role_id, String service_org_id,
                                  String status, String serviceUrl, long org_id) throws Exception;

}
