/*
 * Every interface method is given an empty body, so a call through the interface returns at once
 * without reading its arguments, storing anything or sending anything anywhere. The methods share
 * no state and need no particular call order, so one instance can serve any number of callers and
 * threads. Nothing here throws, even where `throws Exception` is declared, so callers' exception
 * handling around these calls is never entered.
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
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No-op implementation of {@link AuditInternalAPI}: every audit and notification call is accepted and ignored.
 */
public class AuditInternalAPILimiterImpl implements AuditInternalAPI {

	/**
	 * A static field, so it is created once when the class initializes rather than per instance.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditInternalAPILimiterImpl.class.getName());

	/**
	 * The builder is left untouched, so the caller still sees exactly the fields it set before the
	 * call.
	 */
	@Override
	public void doSMSAudit(AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder, boolean isClientPortal)
			throws Exception {
	}

	/**
	 * Nothing unboxes `createdTime`, so a null `Long` is accepted, and any `errorCode` or
	 * `inputType` leads to the same immediate return.
	 */
	@Override
	public void doWebSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename,
			String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie,
			int requestType, String clientId, boolean isClientPortal, AccountsConstants.IdentityProvider idp,
			String invalidInput, AccountsConstants.SignInPrimaryModes inputType) throws Exception {
	}

	/**
	 * Behaves exactly like the web variant above; the extra input fields there make no difference
	 * in either.
	 */
	@Override
	public void doSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename,
			String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie,
			int requestType, String clientId, boolean isClientPortal, AccountsConstants.IdentityProvider idp)
			throws Exception {
	}

	/**
	 * Primitive values such as `appId` or `auditedTime` are not range-checked, so zero or negative
	 * values are accepted silently.
	 */
	@Override
	public void doSignUpFailedAudit(int appId, String requestId, String ipAddress, String userAgent, String token,
			long auditedTime, int type, int mode, int idp, String errorCode, String identifier,
			boolean isClientPortal) throws Exception {
	}

	/**
	 * `crmMarkData` is neither read nor modified, so the caller keeps full ownership of that JSON
	 * object.
	 */
	@Override
	public void sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName,
			String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData,
			String ipAddress) throws Exception {
	}

	/**
	 * This overload and the map-based one below both do nothing, so whichever overload Java
	 * chooses gives the same outcome.
	 */
	@Override
	public void sendCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef,
			int employeeCount, String remoteIp, String signupEdition, String zipIp) throws Exception {
	}

	/**
	 * `signupDetails` is never iterated, so a null or empty map is accepted.
	 */
	@Override
	public void sendCRMSignupDataNotification(String zuid, String remoteIp, Map<String, String> signupDetails)
			throws Exception {
	}

	/**
	 * No close notification leaves this method, so callers must not expect any downstream effect
	 * after an org closes.
	 */
	@Override
	public void sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String orgId,
			String serviceName, String adminZuid) throws Exception {
	}

	/**
	 * Same as the org-level close: `usecase` is not examined, so any enum value, or null, returns
	 * normally.
	 */
	@Override
	public void sendCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String serviceName,
			String adminZuid) throws Exception {
	}

	/**
	 * `unSubscribeEmails` may be null or empty; the array is never indexed.
	 */
	@Override
	public void sendCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmails, String status,
			String billingcountry, JSONObject updateData) throws Exception {
	}

	/**
	 * The phone number and org name are not validated or forwarded.
	 */
	@Override
	public void sendOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber,
			String adminZuid, String ipAddress) throws Exception {
	}

	/**
	 * Any `moduleCode` is accepted, and `customFieldsVsData` is not read.
	 */
	@Override
	public void sendCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode,
			JSONObject customFieldsVsData, String adminZuid, String ipAddress) throws Exception {
	}

	/**
	 * `primarySigninMode` has no effect because no branch depends on it.
	 */
	@Override
	public void sendUserSignupNotification(AccountsConstants.CRMDataPushType usecase, String serviceName,
			String adminZuid, String ipAddress, int primarySigninMode) throws Exception {
	}

	/**
	 * Setting `hasCRMException` or `hasCampaignException` to true triggers nothing extra.
	 */
	@Override
	public void doCampaignCRMSynFailedAudit(String email, String unsubscribeEmailList, int isDoubleOptin,
			String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException, int operationId,
			long auditedTime) throws Exception {
	}

	/**
	 * Differs from the plain service-creation notification only by `portalName`, which is equally
	 * ignored.
	 */
	@Override
	public void sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase,
			String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid,
			JSONObject crmMarkData, String portalName, String ipAddress) throws Exception {
	}

	/**
	 * `requestId` and `autoId` are not checked for uniqueness, so repeated ids produce no error.
	 */
	@Override
	public void doAccountSignUpAudit(AuditResourceProto.AccountAuditTemplate aa,
			AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception {
	}

	/**
	 * `SignInParams` is not consulted, so a partially filled or null params object is accepted.
	 */
	@Override
	public void doAccountSignInAudit(AuditResourceProto.AccountAuditTemplate aa,
			AccountsConstants.AuditOperation operation, SignInParams params, long requestId, long autoId)
			throws Exception {
	}

	/**
	 * `signInTime` is never compared with anything, so a sign-in time later than the sign-out is
	 * not rejected.
	 */
	@Override
	public void doAccountSignOutAudit(AuditResourceProto.AccountAuditTemplate aa,
			AccountsConstants.AuditOperation operation, long requestId, long autoId, long signInTime)
			throws Exception {
	}

	/**
	 * The audit template `aa` is only received; nothing is copied from it.
	 */
	@Override
	public void doUserAccountCloseAudit(AuditResourceProto.AccountAuditTemplate aa,
			AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception {
	}

	/**
	 * Identical in effect to the non-client sign-up audit, so the client path and the regular path
	 * cannot be told apart.
	 */
	@Override
	public void doAccountSignUpAuditClient(AuditResourceProto.AccountAuditTemplate aa,
			AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception {
	}

	/**
	 * Like its non-client counterpart, this ignores `params`.
	 */
	@Override
	public void doAccountSignInAuditClient(AuditResourceProto.AccountAuditTemplate aa,
			AccountsConstants.AuditOperation operation, SignInParams params, long requestId, long autoId)
			throws Exception {
	}

	/**
	 * Like its non-client counterpart, this ignores `signInTime`.
	 */
	@Override
	public void doAccountSignOutAuditClient(AuditResourceProto.AccountAuditTemplate aa,
			AccountsConstants.AuditOperation operation, long requestId, long autoId, long signInTime)
			throws Exception {
	}

	/**
	 * Account-close audits for client portals are dropped in the same way as regular ones.
	 */
	@Override
	public void doUserAccountCloseAuditClient(AuditResourceProto.AccountAuditTemplate aa,
			AccountsConstants.AuditOperation operation, long requestId, long autoId) throws Exception {
	}

	/**
	 * `ticket` is not stored or logged anywhere.
	 */
	@Override
	public void doAccountValidateAudit(String zaid, String zuid, String loginName, long auditedTime,
			AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceId,
			String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType,
			AccountsAuditConstants.TicketType tokenType) throws Exception {
	}

	/**
	 * Matches the method above; only the parameter spelling `serviceid` differs.
	 */
	@Override
	public void doAccountValidateAuditClient(String zaid, String zuid, String loginName, long auditedTime,
			AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid,
			String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType,
			AccountsAuditConstants.TicketType tokenType) throws Exception {
	}

	/**
	 * `servicesused` is not parsed, so any format or null is accepted.
	 */
	@Override
	public void doApiAudit(String zaid, String zuid, String loginName, long currentTimeMillis,
			AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid,
			String userAgent, String ticket, String servicesused, boolean isClientPortal) throws Exception {
	}

	/**
	 * None of the indexed or unindexed values are kept, so callers cannot read them back later.
	 */
	@Override
	public void doFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId,
			String ipAddress, String userAgent, String token, long auditedTime, int indexedIntValue1,
			int indexedIntValue2, int indexedIntValue3, String indexedStringValue1, String unindexedStringValue2,
			boolean isClientPortal) throws Exception {
	}

	/**
	 * `hashedPassword` and `validityTime` are dropped as soon as the method returns.
	 */
	@Override
	public void doMailClientFailedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress,
			String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type,
			String hashedPassword) throws Exception {
	}

	/**
	 * Any `type` code is accepted without validation.
	 */
	@Override
	public void doClientMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, int type)
			throws Exception {
	}

	/**
	 * The success audit is dropped just like the failed one, so no success or failure counts build
	 * up.
	 */
	@Override
	public void doMailClientSuccessAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress,
			String serviceName, String userAgent, int type) throws Exception {
	}

	/**
	 * `identifierArray` is not walked, so a null or empty array is accepted.
	 */
	@Override
	public void doAccountOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaid,
			long orgCreatedtime, String appName, JSONArray identifierArray, boolean isClientPortal, int orgType,
			String zaaid, String zsoid) throws Exception {
	}

	/**
	 * Every argument is ignored; `appId` and `primarySigninMode` may hold any value.
	 */
	@Override
	public void doUserAppAudit(String zaid, String appName, String zuid, String zidType, String ipAddress,
			long auditedTime, String userAgent, int appId, int primarySigninMode) throws Exception {
	}

	/**
	 * The `aca` builder is not modified, and `firstName` and `lastName` are not read.
	 */
	@Override
	public void doAccountCloseAudit(AuditResourceProto.AccountCloseAudit.Builder aca, boolean isClientPortal,
			JSONArray identifierArray, JSONArray accountArray, int operation, String referrer,
			String registeredIPAddress, String localeInfo, String firstName, String lastName) throws Exception {
	}

	/**
	 * The boxed `Integer` and `Long` arguments are never unboxed, so nulls cause no
	 * `NullPointerException`.
	 */
	@Override
	public void doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid,
			String zaid, String appName, Integer isActive, Long orgCreatedtime, Long orgSize, Long activeOrgSize,
			String zuid, boolean isClientPortal) throws Exception {
	}

	/**
	 * A null `orgType` or `orgSize` is accepted for the same reason.
	 */
	@Override
	public void doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID,
			Integer orgType, int status, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid)
			throws Exception {
	}

	/**
	 * `userRole` arrives as a `String` here but as an `Integer` in the service-org variant;
	 * neither is read.
	 */
	@Override
	public void doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid,
			String zaid, String appName, String userZuid, Integer userStatus, String userRole, Integer isActive,
			Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal)
			throws Exception {
	}

	/**
	 * `isActive` is a primitive boolean here, yet it is ignored just like the boxed one in the
	 * app-account variant.
	 */
	@Override
	public void doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID,
			Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive,
			Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
	}

	/**
	 * `crmPushData` is not sent, and the object stays unchanged for the caller.
	 */
	@Override
	public void sendCRMPushData(AccountsConstants.CRMDataPushType useCase, JSONObject crmPushData) throws Exception {
	}

	/**
	 * `isSuspicious` being true causes no special handling, and `mdmToken` is not recorded.
	 */
	@Override
	public void doUserAppServiceOrgAudit(String zaid, String zuid, String rawADTMask,
			AccountsAuditConstants.TicketType tokenType, String remoteIp, String userIp, String userAgent,
			String pageURL, String referer, long auditedTime, String appServiceID, int sOrgType,
			String parentAppServiceID, int parentSorgType, int serviceAppId, String agentServerIp,
			String agentRequestId, String receivingServerIp, String receivingRequestId, boolean isSuspicious,
			String mdmToken) throws Exception {
	}

	/**
	 * Neither `messageID` nor `oldMessageID` is linked or stored.
	 */
	@Override
	public void doTransmailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType,
			String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress,
			boolean isClientPortal, String zaid) throws Exception {
	}

	/**
	 * `failCount` does not accumulate; every call is independent.
	 */
	@Override
	public void doTransmailFailAudit(String zaid, String type, int sendBy, String appName, String email, int failCount,
			int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception {
	}

	/**
	 * Spam reports are dropped in the same way as regular mail audits.
	 */
	@Override
	public void doMailSpamAudit(String email, String currentuserzuid, String mType, String from, String projName,
			String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
	}

	/**
	 * `status` and `url` are not interpreted.
	 */
	@Override
	public void doUserUpdateAudit(String zaid, String zuid, String url, int status, long auditedTime,
			boolean isClientPortal) throws Exception {
	}

	/**
	 * This is the only method with no `throws` clause, so callers holding this class directly need
	 * no checked-exception handling for it.
	 */
	@Override
	public void doRadiusAuthAudit(int orgType, String zaid, String zaaid, String zuid, String emailId, long auditedTime,
			String radiusClientIp, String macAddress, String ssid, String callingStationId, int errorCode,
			String hashedPassword, int auditFrom, JSONArray radiusAuditAttribues) {
	}

	/**
	 * `acsToken` is not persisted.
	 */
	@Override
	public void doACSTokenAudit(String zuid, String acsToken) throws Exception {
	}

	/**
	 * `autoId` is not checked for duplicates, and `parent` is not walked.
	 */
	@Override
	public void doResourceAudit(AuditResourceProto.ResourceAuditTemplate ra, String userIp, String columns,
			String zaaid, String zsoid, String orgType, JSONArray parent, long autoId, String pageURL, String referrer,
			String agentServerRequestId, String ownerZaid) throws Exception {
	}

	/**
	 * The `operation` value does not select any branch, so every OAuth operation is treated the
	 * same.
	 */
	@Override
	public void doOAuthAudit(String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress,
			String token, String parentToken, String tokenAID, String uAgent,
			AccountsInternalConst.OAuthConstants.OAuthAuditOpeation operation, long validatedTime, String appClientID,
			boolean isclientportal, int idp, String zlHost, String threadId, int vMode, String deviceId,
			String referrer, String appServiceID, String parentAppServiceID, int parentAppID, int orgType,
			int parentOrgType) throws Exception {
	}

	/**
	 * Any `Transferer.Method` value, including null, returns normally.
	 */
	@Override
	public void doUserServiceAudit(String resourceType, Transferer.Method method, JSONObject serviceInfo,
			long auditedTime) throws Exception {
	}

	/**
	 * A null `reqId` is accepted, and `factor`, `isCrossDCSmartSigninReauth` and `isSilentReauth`
	 * all have no effect.
	 */
	@Override
	public void doReauthSuccessAudit(String zaid, String zuid, int serviceId, String tokenDigest, Long reqId,
			String actionId, String remoteIp, String userAgent, String referer, boolean isClientPortal,
			String clientZid, String serviceUrl, long auditedTime, AuthFactor factor,
			AccountsConstants.IdentityProvider idp, AccountsInternalConst.AuthType type,
			boolean isCrossDCSmartSigninReauth, boolean isSilentReauth) throws Exception {
	}

}
