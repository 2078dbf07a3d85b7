package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Audit reads and audit records for users. Most reads come in two forms with the same leading
 * parameters: one returns a ScrollVO page, the other an Iterator. The Iterator's class is named as
 * a string in UseVOIterator, so the compiler does not check that name when the class is moved or
 * renamed.
 */
public interface AuditAPI extends AuditAPIAgentCache {

    /**
     * <blockquote>Based on the time range requested, returns all the logins of a user.</blockquote>
     *
     * @param loginId  User's login id
     * @param intervalValue Time range to fetch the logins
     * @return List of LoginRecord
     * @throws IAMException if the request fails
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    @Deprecated
    List<LoginRecord> getUserLoginHistory(long loginId, int start, int limit, int intervalValue) throws IAMException;

    /**
     * <blockquote>Based on the time range requested, returns all the logins of a user.</blockquote>
     * The history can be fetched between the given time range and zuid
     *
     * @param startTime Start Time to fetch the entries
     * @param endTime End time to fetch the entries
     * @param zuidOrEmail Login Id of client's user account
     * @param limit Limit of login entries to fetch
     * @param requestZuid Requesting User's zuid
     * @return ScrollVO of LoginRecordData
     * @throws IAMException if the request fails
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    @Deprecated
    ScrollVO<LoginRecordData> getLoginHistory(String requestZuid, String zuidOrEmail, long startTime, long endTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int limit) throws IAMException;

    /**
     * <blockquote>Based on the time range requested, returns all the logins of a user.</blockquote>
     * The history can be fetched between the given time range and zuid
     *
     * @param startTime             Start Time to fetch the entries
     * @param endTime               End time to fetch the entries
     * @param zuidOrEmail                Enter zuid or email
     * @param limit                 Limit of login entries to fetch
     * @param requestZuid           Requesting User's zuid
     * @param options              Map of options
     * @return ScrollVO of LoginRecordData
     * @throws IAMException if the request fails
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<LoginRecordData> getLoginHistory(String requestZuid, String zuidOrEmail, long startTime, long endTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int limit, VOMap<Object> options) throws IAMException;

    /**
     * <blockquote>Fetches the next set of records of a scroll.</blockquote>
     *
     * @param zuid      Login Id of client's user account
     * @return ScrollVO of records
     * @throws IAMException if the request fails
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<? extends VO> scroll(String zuid) throws IAMException;

    /**
     * <blockquote>Based on the time range requested, returns all the logins of a user.</blockquote>
     * The history can be fetched between the given time range and zuid
     *
     * @param startTime Start Time to fetch the entries
     * @param endTime               End time to fetch the entries
     * @param zuid                Enter zuid or email
     * @param limit                 Limit of login entries to fetch
     * @param requestZuid           Requesting User's zuid
     * @return Iterator of LoginRecordData
     * @throws IAMException if the request fails
     */
    @Deprecated
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<LoginRecordData> getLoginHistoryIterator(String requestZuid, String zuid, long startTime, long endTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int limit) throws IAMException;

    /**
     * <blockquote>Based on the time range requested, returns all the logins of a user.</blockquote>
     * The history can be fetched between the given time range and zuid
     *
     * @param startTime Start Time to fetch the entries
     * @param endTime               End time to fetch the entries
     * @param zuid                Enter zuid or email
     * @param limit                 Limit of login entries to fetch
     * @param requestZuid           Requesting User's zuid
     * @param options     VO map for options
     * @return Iterator of LoginRecordData
     * @throws IAMException if the request fails
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<LoginRecordData> getLoginHistoryIterator(String requestZuid, String zuid, long startTime, long endTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int limit, VOMap<Object> options) throws IAMException;

    /**
     * <blockquote>Based on the time range requested, returns all the failed logins of a user.</blockquote>
     * The history can be fetched between the given time range and zuid
     *
     * @param startTime Start Time to fetch the entries
     * @param endTime               End time to fetch the entries
     * @param zuid                      Login Id of client's user account
     * @param limit                 Limit of login entries to fetch
     * @param requestZuid           Requesting User's zuid
     * @return ScrollVO of FailedLoginRecord
     * @throws IAMException if the request fails
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<FailedLoginRecord> getFailedLogins(String requestZuid, String zuid, long startTime, long endTime, int limit) throws IAMException;

    /**
     * <blockquote>Based on the time range requested, returns all the failed logins of a user.</blockquote>
     * The history can be fetched between the given time range and zuid
     *
     * @param startTime Start Time to fetch the entries
     * @param endTime               End time to fetch the entries
     * @param zuid                User's zuid or email
     * @param limit                 Limit of login entries to fetch
     * @param requestZuid           Requesting User's zuid
     * @return Iterator of FailedLoginRecord
     * @throws IAMException if the request fails
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<FailedLoginRecord> getFailedLoginsIterator(String requestZuid, String zuid, long startTime, long endTime, int limit) throws IAMException;

    /**
     * <blockquote>Based on the time range requested, returns the mail client success records of a user.</blockquote>
     * The history can be fetched between the given time range and zuid
     *
     * @param startTime Start Time to fetch the entries
     * @param endTime               End time to fetch the entries
     * @param loginId               Login ID of client's user account
     * @param limit                 Limit of login entries to fetch
     * @param requestZuid           Requesting User's zuid
     * @return ScrollVO of MailClientRecord
     * @throws IAMException if the request fails
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<MailClientRecord> getMailClientSuccessRecord(String requestZuid, String loginId, long startTime, long endTime, int limit) throws IAMException;

    /**
     * <blockquote>Based on the time range requested, returns the mail client success records of a user.</blockquote>
     * The history can be fetched between the given time range and zuid
     *
     * @param startTime Start Time to fetch the entries
     * @param endTime               End time to fetch the entries
     * @param loginId               Login ID of client's user account
     * @param limit                 Limit of login entries to fetch
     * @param requestZuid           Requesting User's zuid
     * @return Iterator of MailClientRecord
     * @throws IAMException if the request fails
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<MailClientRecord> getMailClientSuccessRecordIterator(String requestZuid, String loginId, long startTime, long endTime, int limit) throws IAMException;

    /**
     * <blockquote>Returns the failed logins of a user.</blockquote>
     *
     * @param loginId  User's login id
     * @param start    Starting position of the entries
     * @param limit    Limit of login entries to fetch
     */
    @Deprecated
    List<LoginRecord> getFailedLogins (long loginId, int start, int limit) throws IAMException;

    /**
     * Failure counterpart of getMailClientSuccessRecord. It takes the same parameters and time
     * range.
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<MailClientRecord> getMailClientFailureRecord(String requestZuid, String loginId, long startTime, long endTime, int limit) throws IAMException;

    /**
     * Iterator form of getMailClientFailureRecord, backed by the same ScrollIterator named in the
     * other iterator reads.
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<MailClientRecord> getMailClientFailureRecordIterator(String requestZuid, String loginId, long startTime, long endTime, int limit) throws IAMException;

    /**
     * Audits the successful validation of a pass-word.
     *
     * @param ip   The IP address from which the User tried to carry out the operation
     * @param loga The login agent or the User-Agent string received from request headers
     *
     */
    @Deprecated
    void passwordVerifySuccessAudit(long zoid, String zuid, String email, long timeStamp,String ip, String loga, String appName);

    /**
     * Audits the successful validation of a pass-word.
     *
     * @param ip   The IP address from which the User tried to carry out the operation
     * @param loga The login agent or the User-Agent string received from request headers
     *
     */
    @Deprecated
    void passwordVerifySuccessAudit(String source, long zoid, String zuid, String email, long timeStamp, String ip, String loga, String appName);

    /**
     * Takes the outcome in status and the MFA state in mfaEnabled in one call. The deprecated
     * passwordVerifySuccessAudit overloads record success only.
     */
    void passwordVerifyAudit(String zuid, String ip, String loga, String source, String audittype, long startTime, String msg,boolean status,boolean mfaEnabled);

    /**
     * In this overload ip comes before loga.
     */
    @Deprecated
    @IAMProxy.SwitchRemoteService(switchService = "ValidateAudit")
    boolean auditUserTicketValidate(Ticket ticket, String ip, String loga, long timeinms, String msg, String hostUrl);

    /**
     * Adds the service domain and the validation result to the form above. The order is still ip,
     * then loga.
     */
    @Deprecated
    @IAMProxy.SwitchRemoteService(switchService = "ValidateAudit")
    boolean auditUserTicketValidate(Ticket ticket, String ip, String loga, long timeinms, String msg, String hostUrl, String serv_domain, boolean result);

    /**
     * Unlike both deprecated overloads, loga comes before ip here. Both are Strings, so a call
     * with the arguments swapped still compiles.
     */
    @IAMProxy.SwitchRemoteService(switchService = "ValidateAudit")
    boolean auditUserTicketValidate(Ticket ticket, String loga, String ip, long timeinms, String msg, String hostUrl, String serv_domain, boolean result, AccountsAuditConstants.AuditRequestType auditRequestType);

    /**
     * The oldest form. It carries neither an MFA flag nor an application name.
     */
    @Deprecated
    void auditAuthTokenValidate(String token, long serviceid, String ip, String loga, long timeinms, String msg, String thisState, String identity, boolean result);

    /**
     * Adds the mfa flag after result and is otherwise the same as the form above.
     */
    @Deprecated
    void auditAuthTokenValidate(String token, long serviceid, String ip, String loga, long timeinms, String msg, String thisState, String identity, boolean result,boolean mfa);

    /**
     * The current form inserts appName as the second parameter. Callers moving from the deprecated
     * overloads must shift every later argument by one.
     */
    void auditAuthTokenValidate(String token, String appName, long serviceid, String ip, String loga, long timeinms, String msg, String thisState, String identity, boolean result, boolean mfa);

    /**
     * Takes both appName and the int apid, together with the AppService being validated, the audit
     * message and the last modified time.
     */
    void auditUserAppServiceValidateAudit(String authToken, String ip, String appName, int apid, AppService appservice, String loga, String authTokenName, String auditMsg, long lastModTime);

    /**
     * Iterator form of getResourceAuditChanges. It names AuditIterator rather than ScrollIterator
     * and takes no ip, scroll or options.
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.AuditIterator")
    Iterator<ResourceAudit> getResourceAuditChangesIterator(String email, List<String> userActions, AccountsAuditConstants.ResourceType resource) throws IAMException;

    /**
     * Uses a different switchService value from the login history reads and is restricted through
     * RoleConfig. The scroll value is passed as a long parameter.
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM-ResourceAudit")
    @IAMAPIAccessHandler.RoleConfig("restrict")
    ScrollVO<ResourceAudit> getResourceAuditChanges(String userEmail, List<String> actions,AccountsAuditConstants.ResourceType resource, String ip , long scroll, VOMap<String> options) throws IAMException;

    /**
     * Filters by the fromTime to toTime range and by lists of resource ids, actions, resources and
     * users, up to limit entries. It is restricted like getResourceAuditChanges.
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    @IAMAPIAccessHandler.RoleConfig("restrict")
    ScrollVO<ResourceAudit> getResourceAuditData(String zuidORemail,List<String> resourceId,List<String> actions,List<String> resources,long fromTime, long toTime, List<String> users, int limit) throws IAMException;

	public void auditUserAppServiceValidateAudit(AuditSuccess auditVO);

	public void doRadiusAuthAudit(int orgType, String zaid, String zaaid, String zuid, String emailId, long auditedTime, String radiusClientIp, String macAddress, String ssid, String callingStationId, int statusCode, String hashedPassword, int auditFrom, JSONArray radiusAuditAttribues);
}
