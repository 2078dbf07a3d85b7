/*
 * Declares the operations that record audit events and push CRM and organisation notifications,
 * each taking the fields of one event as parameters. Nearly every method carries an
 * InternalAuditUtil.AuditType annotation whose store value names an AuditStorage entry, so methods
 * with different signatures can share one store, as the Transmail, Notification, OrgAudit,
 * UserAudit and ClientUserAudit groups do. Some methods receive an AuditResourceProto template or
 * builder already filled by the caller, and the rest take loose arguments. The interface declares
 * no shared state and no required call order. doACSTokenAudit and doUserServiceAudit are the only
 * methods without a store annotation.
 */
package com.zoho.accounts.internal.audit;

import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Transferer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Arguments are positional, and many neighbouring parameters share the type String or a boxed
 * number, so callers must follow the declared order exactly; the compiler catches only type
 * mismatches, not two swapped Strings.
 */
public interface AuditInternalAPI 
{
	/**
	 * The caller hands over the SMS audit builder itself, so any fields it set beforehand reach
	 * the implementation; isSuccess is the only separate input.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ZAIDSMSAudit)
	void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder builder,boolean isSuccess) throws Exception;
	
	/**
	 * Each mail header travels as its own String, with errorCode and errorMsg for the failure
	 * details and isSenderAuiditNeeded as a per-call flag.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.TransmailAudit)
	void doTransmailAudit(String zuid,int type,String zaid,String content,String from,String to,String cc,String bcc,String mailId,String errorCode,String errorMsg,String campId, boolean isSenderAuiditNeeded,String ip) throws Exception;
	
	/**
	 * Shares the TransmailAudit store with doTransmailAudit but carries OTP and SMS details, such
	 * as the limit type, country code, retry count, DLT status, sender id and operationId, rather
	 * than mail headers.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.TransmailAudit)
	void doTransmailFailAudit(String zuid,String otp,int smsLimitType,String serviceName,String clientId,int countryCode,int retryCount,String dltStatus,String senderId,long operationId,boolean isEmailAudit) throws Exception;
		
	/**
	 * Third TransmailAudit entry point; unlike doTransmailAudit it has a subject but no zuid, ip,
	 * cc or bcc, so a spam record is identified by zaid and mailId.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.TransmailAudit)
	void doMailSpamAudit(String zaid,String mailId,String from,String to,String subject,String content,String campId,String errorCode,String errorMsg,boolean isSenderAuiditNeeded) throws Exception;
	
	/**
	 * The push type is a parameter, so one method serves any CRMDataPushType value; additionalInfo
	 * carries extra fields as JSON.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)
	void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType type, String zuid, String email, String serviceName, String serviceURL, String clientId, JSONObject additionalInfo, String ip)throws Exception;

	/**
	 * Same parameters as sendCRMServiceCreationNotification, plus orgClientId placed just before
	 * ip.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)
	void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType type, String zuid, String email, String serviceName, String serviceURL, String clientId, JSONObject additionalInfo, String orgClientId, String ip) throws Exception ;

	/**
	 * A service close is identified by orgServiceLookupId and orgClientId, while the user-level
	 * variant below needs only appClientId.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)
	void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType type, String zuid, String orgServiceLookupId, String orgClientId)throws Exception;

	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)
	void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType type, String zuid, String appClientId)throws Exception;

	/**
	 * Overloaded: this version takes fixed signup fields, including an int campaignId, while the
	 * next one takes arbitrary apiParams as a String map, so passing a Map selects the second.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)															  
	void sendCRMSignupDataNotification(String zuid, String country, String appClientId, String appDomain, int campaignId, String publisherId, String businessName, String mobile)throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)															  
	void sendCRMSignupDataNotification(String zuid, String appClientId, Map<String, String> apiParams) throws Exception;
	
	/**
	 * users is an array, so one call covers several accounts given the same status; suspendObj
	 * carries the suspension details as JSON.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)															  
	void sendCRMUserStatusUpdateNotification(String status, String[] users, String orgClientId, String orgLookupId, JSONObject suspendObj)throws Exception;
	
	/**
	 * Both the old and the new employee counts are passed, so both values arrive in a single call.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)															  
	void sendOrgInfoUpdateNotification(String zuid, String country, String businessName, String mobile, String oldCompanyEmployees, String companyEmployees)throws Exception;

	/**
	 * infoType is a bare int, so its allowed values are not constrained by this signature;
	 * previousClientId is passed alongside orgClientId.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)															  
	void sendCustomInfoUpdateNotification(String zuid, String orgClientId, int infoType, JSONObject customInfo, String ip, String previousClientId)throws Exception;

	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)
	void sendUserSignupNotification(AccountsConstants.CRMDataPushType type, String zuid, String country, String appClientId, int orgUserType) throws Exception;
	
	/**
	 * Generic push: the caller builds the whole payload as a JSONObject, and only the push type is
	 * typed.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)															  
	void sendCRMPushData(AccountsConstants.CRMDataPushType type, JSONObject data) throws Exception;

	/**
	 * Named as an audit but tagged with the Notification store; isRetry, isClose, syncType and
	 * scheduledTime describe the failed campaign sync.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.Notification)															  
	void doCampaignCRMSynFailedAudit(String zuid, String campaignId, int campaignType, String mailId, boolean isRetry, boolean isClose, int syncType, long scheduledTime)throws Exception;

	@InternalAuditUtil.AuditType(store=InternalAuditUtil.AuditStorage.AccountUpdateAudit)
	void doUserUpdateAudit(String zuid, String clientId,String ip,int fieldId, long cTime, boolean isSuccess) throws Exception;
	
	/**
	 * Same parameters as doSignInFailedAudit followed by reDirectURL and primaryMode; cTime is a
	 * boxed Long, which allows null where a long would not.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.SignInFailedAudit)
	void doWebSignInFailedAudit(String zuid, String clientId, String ip, String agent, String serviceURL, String tag, String url, Long cTime, int countryCode, String mobile, int TFAMode, String aacTag, boolean isFromMobile, AccountsConstants.IdentityProvider provider, String reDirectURL, AccountsConstants.SignInPrimaryModes primaryMode) throws Exception;

	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.SignInFailedAudit)
	void doSignInFailedAudit(String zuid, String clientId, String ip, String agent, String serviceURL, String tag, String url, Long cTime, int countryCode, String mobile, int TFAMode, String aacTag, boolean isFromMobile, AccountsConstants.IdentityProvider provider) throws Exception;
	
	/**
	 * Besides the builder and isSuccess, context that is not part of the template, such as
	 * errCode, ticket, userAgent and reopenReason, is passed alongside it.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.AccountCloseAudit)
	void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder builder, boolean isSuccess, JSONArray joCTyTotal, JSONArray accountsURLs, int errCode , String userIDArr, String ticket, String ipAddress, String userAgent, String reopenReason) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.MailClientAudit)
	void doMailClientSuccessAudit(String zuid,String clientId,String token,long timeStamp,String msgId,String from,String toID,int status) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ClientMailClientAudit)
	void doClientMailClientSuccessAudit(String zuid,String clientId,String uid,long timeStamp,int status) throws Exception;
	
	/**
	 * All five OrgAudit methods lead with a SORGAndAppAccountAuditOperation; ids such as eu_id and
	 * sorg_ou_id are boxed types, so they admit null where an id does not apply.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.OrgAudit)
	void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation status,String zuid,String clientId,String orgClientId,Integer eu_id,Long eu_ouid,Long sorg_ou_id,Long cTime,String ip,boolean isSuccess) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.OrgAudit)
	void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation status,String zuid,Integer et_id,int oldOrgId,Long eu_id,Long sou_id,Long cTime,String ip) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.OrgAudit)
	void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation status,String zuid,String orgAutoId,String clientID,String euID,Integer euDetails,String zaid,Integer permID,Long ou_id,Long eu_ouid,Long cTime,String ip,boolean isSuccess) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.OrgAudit)
	void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation status,String zuid,Integer rawData,String emailID,Integer et_id,Integer dataAudit,boolean isOwner,Long eu_id,Long sou_id,Long cTime,String ip) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.OrgAudit)
	void doAccountOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation status,String zuid,long ou_ouid,String appService,JSONArray appDetails,boolean isSuccess,int errStatus,String agent,String deviceId) throws Exception;

	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.AppAccountMemberAudit)
	void doUserAppAudit(String zuid,String email,String clientId,String appRef,String orgId,long cTime,String ip,int isSuccess,int status) throws Exception;
	
	/**
	 * Unlike doSMSAudit and doAccountCloseAudit, this takes the finished ResourceAuditTemplate
	 * rather than its Builder, even though the parameter is named builder.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ResourceAudit)
	void doResourceAudit(AuditResourceProto.ResourceAuditTemplate builder,String zuid,String resourceId,String type,String action,String desc,JSONArray metaData,long cTime,String ip,String userAgent,String clientID,String appName) throws Exception;
	
	/**
	 * Largest signature here; appClientID and appClientId differ only by case and sit beside
	 * clientId, so a misplaced String compiles without complaint.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.OAuthAudit)
	void doOAuthAudit(String zuid, String appClientID, int oauthType, String desc, String emailID, String gcorresID, String rToken, String lToken, String remoteIP, String agent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation operation,long cTime,String tokenPrefix,boolean errCode,int oAuthErrorCode,String description,String clientId,int deviceId,String deviceDesc,String serviceUrl,String appClientId,String appVersion,int platform,int browserVersion,int deviceOSVersion) throws Exception;
	
	/**
	 * Failure counterpart to doMailClientSuccessAudit, with its own store; mailMode, trackingNo,
	 * callbackStatus and errorMsg extend the success fields.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.MailClientFailedAudit)
	public void doMailClientFailedAudit(String zuId,String token, String clientId,long cTime,String msgId,String from,String toId,int status,int mailMode,long trackingNo,int callbackStatus,String errorMsg) throws Exception; 
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.FeatureStatisticsAudit)
	public void doFeatureStatisticsAudit(String zuid, String clientId, int statusCode, int type, String currentClientId, String serviceURL, String eaddr, String userAgentStr, long startTime, int countryCode, int platform, int browserVersion, String deviceOSVersion, String authTokenPrefix, boolean isFromMobile) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.SignUpFailedAudit)
	public void doSignUpFailedAudit(int type, String zuid, String clientId, String country, String region, long cTime, int mailTempId, int operation, int countryCode, String phonenum, String ipAddress, boolean isMobile) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ApiAudit)
	public void doApiAudit(String apiDesc, String zuid, String clientIdEnc, long cTime, AccountsConstants.AuditOperation eventId, String ip, String msg,int cType, String url, String appUrl, String data, boolean isSuccess) throws Exception;
	
	/**
	 * Shares its parameter list with doAccountValidateAuditClient; only the annotated store
	 * differs, UserValidationAudit here and ClientUserAudit there.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.UserValidationAudit)
	public void doAccountValidateAudit(String appClientId, String mailID, String scope, long time, AccountsConstants.AuditOperation operation, String clientIP, String agent, int tRangeCase, String domain, String tID, long ltime,AccountsAuditConstants.AuditRequestType authType,AccountsAuditConstants.TicketType ticketType) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ClientUserAudit)
	public void doAccountValidateAuditClient(String clientAppId, String mailID, String scope, long time, AccountsConstants.AuditOperation operation, String clientIP, String agent, int tRangeCase, String domain, String tID, long ltime,AccountsAuditConstants.AuditRequestType authType,AccountsAuditConstants.TicketType ticket) throws Exception;
	
	/**
	 * Sign-up, sign-in, sign-out and close each have a Client twin with an identical parameter
	 * list but the ClientUserAudit store, so the method chosen, not the arguments, decides the
	 * store.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.UserAudit)
	public void doAccountSignUpAudit(AuditResourceProto.AccountAuditTemplate  builder, AccountsConstants.AuditOperation operation,long cTime, long categoryId) throws Exception;

	/**
	 * Of the four, only sign-in also receives the request's SignInParams.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.UserAudit)
	public void doAccountSignInAudit(AuditResourceProto.AccountAuditTemplate  builder, AccountsConstants.AuditOperation operation,SignInParams params, long cTime, long categoryId) throws Exception;

	/**
	 * Of the four, only sign-out adds idle_time after categoryId.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.UserAudit)
	public void doAccountSignOutAudit(AuditResourceProto.AccountAuditTemplate  builder, AccountsConstants.AuditOperation operation, long cTime, long categoryId,long idle_time) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.UserAudit)
	public void  doUserAccountCloseAudit(AuditResourceProto.AccountAuditTemplate  builder, AccountsConstants.AuditOperation operation, long cTime, long ipAddress) throws Exception;
	
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ClientUserAudit)
	public void doAccountSignUpAuditClient(AuditResourceProto.AccountAuditTemplate  builder, AccountsConstants.AuditOperation operation, long cTime, long categoryId) throws Exception;

	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ClientUserAudit)
	public void doAccountSignInAuditClient(AuditResourceProto.AccountAuditTemplate  builder, AccountsConstants.AuditOperation operation,SignInParams params, long cTime, long categoryId) throws Exception;

	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ClientUserAudit)
	public void doAccountSignOutAuditClient(AuditResourceProto.AccountAuditTemplate  builder, AccountsConstants.AuditOperation operation, long cTime, long categoryId,long idle_time) throws Exception;

	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ClientUserAudit)
	public void  doUserAccountCloseAuditClient(AuditResourceProto.AccountAuditTemplate  builder, AccountsConstants.AuditOperation operation, long cTime, long ipAddress) throws Exception;
	
	/**
	 * Long run of String parameters, from appVar through fWorkVersion, that the compiler cannot
	 * tell apart, so argument order must be kept by hand.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.UserAppServiceAudit)
	public void doUserAppServiceOrgAudit(String clientId,String emailID,String orgClientId, AccountsAuditConstants.TicketType eType,String appClientId,String appName,String zipCode,String lookUpId,String ip,long cTime,String rawPak,int errCode,String appVar,int platform,int browserVersion,String lUpdata,String city,String deviceOSVersion,String fWorkVersion,boolean isFromMobile,String desc) throws Exception;

	/**
	 * Carries no AuditType annotation, so no AuditStorage is declared for it here.
	 */
	public void doACSTokenAudit(String eParam, String city) throws Exception;
	
	/**
	 * Also unannotated; it takes the raw request data together with its Transferer.Method, the IdP
	 * data as JSON and apiCTime.
	 */
	public void doUserServiceAudit(String rawData, Transferer.Method req, JSONObject idpData,long apiCTime) throws Exception;
	
	/**
	 * A reauth record carries the AuthFactor used, the IdentityProvider and AuthType, and the
	 * flags smsResendTimerFlow and skipAddMethodDetails.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.ReauthAudit)
	public void doReauthSuccessAudit(String zuid, String clientId, int orgType, String appClientId, Long cTime, String ip, String agent, String currentClientId, String subject, boolean isFromMobile, String authTokenPrefix, String serviceURL, long startTime, AuthFactor factor, AccountsConstants.IdentityProvider provider, AccountsInternalConst.AuthType type, boolean smsResendTimerFlow, boolean skipAddMethodDetails) throws Exception;

	/**
	 * The only method declared without throws Exception, so implementations cannot throw checked
	 * exceptions from it and callers need no try block for it.
	 */
	@InternalAuditUtil.AuditType(store = InternalAuditUtil.AuditStorage.RadiusClientAudit)
	public void doRadiusAuthAudit(int type,String zuid,String otp,String desc,String requestId,long cTime,String clientId,String serviceName,String authReq,String authResp,int errCode,String errTitle,int errorMsg,JSONArray errorCode);
}
