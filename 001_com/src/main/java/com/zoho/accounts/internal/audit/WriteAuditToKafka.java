/*
 * Builds audit and notification records as org.json objects and publishes each one as JSON text to
 * a Kafka topic through AccountsSetup. Each public enq method fills a fixed set of keys for one
 * kind of event, chooses a KafkaTopicType and hands the serialized string to sendMessage, which
 * adds a partition key. The two sign-in audit methods share generateAuditJson for their common
 * fields and may call getAppServiceId to attach a comma-separated list of service org or app
 * account IDs for the user. enqAccountAuditClient, enqAccountAudit and enqApiAudit catch and log
 * their exceptions and report through a boolean, while every other enq method declares throws
 * Exception and leaves failures to its caller. Because org.json drops a key when its value is
 * null, null arguments simply leave fields out of the message.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.ProtoConverterUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.jedis.v320.util.MurmurHash;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds only static methods, and the logger is its only field, so no call depends on an earlier
 * one.
 */
public class WriteAuditToKafka {

    private static final Logger LOGGER = Logger.getLogger(WriteAuditToKafka.class.getName());

    /**
     * Every enq method ends here. The key is Util.getIpAddress() joined with the topic's
     * getKeySuffix(), so two messages for one topic share a key whenever that address value is the
     * same. A null topic type is not sent: it is logged as a warning, and the new Exception
     * carries the caller's stack trace into the log.
     */
    private static void sendMessage(AccountsInternalConst.KafkaTopicType topicType, String message) throws Exception {
        if (topicType != null) {
            String key = Util.getIpAddress() + topicType.getKeySuffix(); //Kafka Data Partition Key
            AccountsSetup.getInstance().sendMessage(topicType, key, message);
        } else {
            LOGGER.log(Level.WARNING, "Invalid kafka topic type for the audittype", new Exception("Null Kafka Topic"));
        }
    }

    /**
     * Returns false when DFS audit is switched off or when either ID is marked disabled for access
     * audit. It returns true in every other case, including a localhost CLIENTPORTAL_VALIDATE that
     * sends nothing and an exception that is only logged. Callers therefore cannot use true to
     * tell that a message reached Kafka. Every record goes to ClientUserAudit with AuditType
     * "ClientUserAudit".
     */
    public static boolean enqAccountAuditClient(String zaid, String zuid, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, SignInParams params, AccountsAuditConstants.TicketType tokenType) {
        if (!AccountsConfiguration.ENABLE_DFS_AUDIT.toBooleanValue()) {
            return false;
        }
        try {
            // Both 0 and -1 mean "no time given" and are replaced by the current clock; any other
            // value, including other negatives such as -5, is kept as passed.
            if (currentTimeMillis == 0 || currentTimeMillis == -1) {
                currentTimeMillis = System.currentTimeMillis();
            }

            // Client portal validations that come from "localhost" are dropped here, but the
            // method still reports them as handled by returning true.
            if (AccountsConstants.AuditOperation.CLIENTPORTAL_VALIDATE == operation && "localhost".equals(ipAddress)) {
                return true;
            }
            // Both the user ID and the account ID are checked, and a match on either suppresses
            // the record. The FINE guard avoids building the argument array when fine logging is
            // off.
            if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuid) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuid});
                }
                return false;
            }
            // The agent string goes through Util.getUserAgent with the limit 249 before it reaches
            // the JSON. enqApiAudit and enqUserAppServiceOrgAudit trim inline instead.
            userAgent = Util.getUserAgent(userAgent, 249);
            String serviceName = ProtoUtil.getServiceName(serviceid);
            JSONObject jObj = generateAuditJson(zaid, zuid, serviceName, serviceid, operation, ipAddress, ticket, userAgent, referrer, loginName, currentTimeMillis, params, requestId, requestType, tokenType);
            // AuditType is added after generateAuditJson returns, because the shared builder
            // leaves that key to each caller. Here it is fixed, while enqAccountAudit sets it from
            // the chosen topic.
            jObj.put("AuditType", "ClientUserAudit");
            String msg = jObj.toString();
            sendMessage(AccountsInternalConst.KafkaTopicType.ClientUserAudit, msg);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception :: ", e);
        }
        return true;
    }

    /**
     * Fills the fields shared by enqAccountAuditClient and enqAccountAudit. Any exception is
     * logged and the partly filled object is still returned, so the caller sends whatever keys
     * were written before the failure. A null operation, reqType or tokenType causes such an
     * exception when its method is called. Callers add AuditType, and enqAccountAudit may add
     * "zid", to the returned object.
     */
    private static JSONObject generateAuditJson(String zaid, String zuid, String serviceName, int serviceid, AccountsConstants.AuditOperation operation, String ipAddress, String ticket, String userAgent, String referrer, String screenName, long auditedTime, SignInParams params, long reqId, AccountsAuditConstants.AuditRequestType reqType, AccountsAuditConstants.TicketType tokenType) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("Zaid", zaid);
            jObj.put("Zuid", zuid);
            jObj.put("AppName", serviceName);
            jObj.put("AppId", serviceid);
            jObj.put("Operation", operation.dbValue());
            jObj.put("OperationId", operation.operationId());
            jObj.put("IpAddress", ipAddress);
            // The raw ticket is not written; only the result of AuditHandler.digestTokenString on
            // it goes into TokenDigest.
            jObj.put("TokenDigest", AuditHandler.digestTokenString(ticket));
            jObj.put("UserAgent", userAgent);
            jObj.put("Referrer", referrer);
            jObj.put("ScreenName", screenName);
            jObj.put("AuditedTime", auditedTime);
            jObj.put("RequestId", reqId);
            jObj.put("RequestType", reqType.getType());
            jObj.put("TicketType", tokenType.getType());
            // The sign-in mode and identifier fields exist only when SignInParams is supplied.
            // Null params gives a record with just the common fields.
            if (params != null) {
                if (IAMUtil.isValid(params.getModeOfSigninV1())) {
                    // The mode string is split on "-". The piece at index 1 feeds the SP keys, the
                    // piece at index 2 feeds the SS keys, and index 0 is not read. For "a-3.2-5",
                    // SPMode is getSafeInt("3.2") and SPModeDPref is 2. SSMode is getSafeInt("5"),
                    // and there is no SSModeDPref because "5" has no dot.
                    String[] mos = params.getModeOfSigninV1().split("-");
                    int devicePref;
                    if (mos.length > 1) {
                        jObj.put("SPMode", IAMUtil.getSafeInt(mos[1]));
                        devicePref = getDevicePref(mos[1]);
                        // getDevicePref returns -1 for "no preference", so the key is left out
                        // rather than written as -1.
                        if (devicePref != -1) {
                            jObj.put("SPModeDPref", devicePref);
                        }
                    }
                    if (mos.length > 2) {
                        jObj.put("SSMode", IAMUtil.getSafeInt(mos[2]));
                        devicePref = getDevicePref(mos[2]);
                        if (devicePref != -1) {
                            jObj.put("SSModeDPref", devicePref);
                        }
                    }
                }
                if (IAMUtil.isValid(params.getSigninIdentifier())) {
                    jObj.put("Identifier", params.getSigninIdentifier());
                    // The identifier type is worked out from the identifier text itself. isPrimary
                    // is added only for email identifiers and is checked against this zuid, while
                    // IdType is written for every type.
                    AccountsInternalConst.SigninIdentifierType type = AccountsInternalConst.SigninIdentifierType.findIdententifierType(params.getSigninIdentifier());
                    if (type == AccountsInternalConst.SigninIdentifierType.EMAILID) {
                        jObj.put("isPrimary", AccountsInternalConst.SigninIdentifierType.isPrimary(params.getSigninIdentifier(), zuid));
                    }
                    jObj.put("IdType", type.getType());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception :: ", e);
        }
        return jObj;
    }

    /**
     * Reads the number after the first dot of a mode token. For "3.2", splitting on the escaped
     * dot gives ["3","2"] and 2 is returned. "4" has no dot and gives -1, and so does a negative
     * parse result. Only the second piece is read, so "3.2.7" also gives 2. The dot is escaped
     * because String.split takes a regular expression, where a bare dot matches any character.
     * pref must not be null.
     */
    public static int getDevicePref(final String pref) {
        if (pref.contains(".")) {
            final int modePref = IAMUtil.getSafeInt(pref.split("\\.")[1]);
            if (modePref > -1) {
                return modePref;
            }
        }
        return -1;
    }

    /**
     * Has the same return contract as enqAccountAuditClient, plus one more early true: VALIDATE
     * calls for service ids in the reduce-load app list while MYSQL_AUDIT_REDUCELOAD is on. Unlike
     * the client variant, it may attach a "zid" list of IDs and chooses among four topics by
     * operation.
     */
    public static boolean enqAccountAudit(String zaid, String zuidStr, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, SignInParams params, AccountsAuditConstants.TicketType tokenType) {
        if (!AccountsConfiguration.ENABLE_DFS_AUDIT.toBooleanValue()) {
            return false;
        }
        try {
            if (currentTimeMillis == 0 || currentTimeMillis == -1) {
                currentTimeMillis = System.currentTimeMillis();
            }

            // Only VALIDATE records get the localhost drop and the time rounding. Other operations
            // keep their exact time even from localhost.
            if (AccountsConstants.AuditOperation.VALIDATE == operation) {
                if ("localhost".equals(ipAddress)) {
                    return true;
                }
                // Integer division floors the time to a 10-second boundary, so 123456789 becomes
                // 123450000. It runs before generateAuditJson, so AuditedTime carries the floored
                // value.
                currentTimeMillis = (currentTimeMillis / 10000) * 10000;
            }
            // serviceid is matched as text against the configured comma-separated app list. A
            // VALIDATE for a listed app returns true without building or sending anything, and the
            // disabled-user check is never reached.
            if (AccountsConfiguration.MYSQL_AUDIT_REDUCELOAD.toBooleanValue() && operation == AccountsConstants.AuditOperation.VALIDATE && AccountsConfiguration.MYSQL_AUDIT_REDUCELOAD_APPS.checkCommaSpearatedList(Integer.toString(serviceid), false)) {
                return true;
            }
            if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
                }
                return false;
            }
            userAgent = Util.getUserAgent(userAgent, 249);
            String serviceName = ProtoUtil.getServiceName(serviceid);
            JSONObject jObj = generateAuditJson(zaid, zuidStr, serviceName, serviceid, operation, ipAddress, ticket, userAgent, referrer, loginName, currentTimeMillis, params, requestId, requestType, tokenType);
            // getAppServiceId returns null on any failure or unsupported service. The
            // isValidString check below keeps such results, as well as empty lists, out of the
            // record. A null serviceName skips the lookup entirely.
            if (AccountsConfiguration.ENABLE_SOID_AUDIT_TO_KAFKA.toBooleanValue() && serviceName != null) {
                if (operation != AccountsConstants.AuditOperation.SIGN_OUT_SCHEDULER) {  // app service ids are not added for scheduled sign-outs
                    String appServiceId = getAppServiceId(serviceName,zuidStr);
                    if (Util.isValidString(appServiceId)) {
                        jObj.put("zid", appServiceId);
                    }
                }
            }
            // Topic choice, traced: it starts at UserAudit, or UserValidationAudit when
            // enable.validation.split parses as true. parseBoolean ignores case, and any other
            // text means false. A sign-up operation then overrides this with UserAuditSignUp, and
            // every other non-VALIDATE operation with UserSignInAudit. So only VALIDATE can end on
            // UserAudit or UserValidationAudit. For example, VALIDATE with the split on goes to
            // UserValidationAudit.
            AccountsInternalConst.KafkaTopicType kafkaTopicType = AccountsInternalConst.KafkaTopicType.UserAudit;
            if (Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.validation.split", "false"))) {
                kafkaTopicType = AccountsInternalConst.KafkaTopicType.UserValidationAudit;
            }

            if (AccountsConstants.AuditOperationConstants.AUDIT_SIGN_UP.contains(operation)) {
                kafkaTopicType = AccountsInternalConst.KafkaTopicType.UserAuditSignUp;
            } else if (operation != AccountsConstants.AuditOperation.VALIDATE) {
                kafkaTopicType = AccountsInternalConst.KafkaTopicType.UserSignInAudit;
            }

            // AuditType is the enum name of the chosen topic, so the field always matches the
            // topic the record is sent to.
            jObj.put("AuditType", kafkaTopicType.name());
            String msg = jObj.toString();
            sendMessage(kafkaTopicType, msg);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception :: ", e);
        }
        return true;
    }

    /**
     * Builds its JSON inline instead of using generateAuditJson, and has no ENABLE_DFS_AUDIT
     * check. The disabled-user check runs before the time default here. It returns false only for
     * disabled users, and true otherwise, including for a localhost VALIDATE and for logged
     * exceptions. Records go to ApiAudit.
     */
    public static boolean enqApiAudit(String zaid, String zuidStr, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, String servicesused, boolean isClientPortal) {
        // Strings longer than 250 characters are cut to their first 249, so a 300-character agent
        // keeps 249. A string of exactly 250 passes unchanged, and null stays null.
        userAgent = (userAgent != null && userAgent.length() > 250) ? userAgent.substring(0, 249) : userAgent;
        try {
            if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
                }
                return false;
            }
            if (currentTimeMillis == 0 || currentTimeMillis == -1) {
                currentTimeMillis = System.currentTimeMillis();
            }

            if (operation == AccountsConstants.AuditOperation.VALIDATE) {
                if ("localhost".equals(ipAddress)) {
                    return true;
                }
                // This uses the same 10-second flooring as enqAccountAudit: 123456789 becomes
                // 123450000.
                currentTimeMillis = (currentTimeMillis / 10000) * 10000;
            }
            String serviceName = ProtoUtil.getServiceName(serviceid);

            JSONObject jObj = new JSONObject();
            jObj.put("Zaid", zaid);
            jObj.put("Zuid", zuidStr);
            jObj.put("AppName", serviceName);
            // Operation holds the enum object itself, whereas generateAuditJson writes
            // operation.dbValue().
            jObj.put("Operation", operation);
            jObj.put("IpAddress", ipAddress);
            jObj.put("TokenDigest", AuditHandler.digestTokenString(ticket));
            jObj.put("UserAgent", userAgent);
            jObj.put("Referrer", referrer);
            jObj.put("ScreenName", loginName);
            jObj.put("AuditedTime", currentTimeMillis);
            jObj.put("AppId", serviceid);
            jObj.put("OperationId", operation.operationId());
            jObj.put("Servicesused", servicesused);
            jObj.put("IsClientPortal", isClientPortal);
            jObj.put("AuditType", "ApiAudit");
            sendMessage(AccountsInternalConst.KafkaTopicType.ApiAudit, jObj.toString());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding soid to kafka :: ", e);
        }
        return true;
    }

    /**
     * Publishes one OAuth audit event, and any exception propagates to the caller. Operation and
     * clientType are plain ints compared with the OAuth constant types. The record goes to
     * ClientOAuthAudit when isclientportal is set and to OAuthAudit otherwise, and no AuditType
     * key is written.
     */
    public static void enqOAuthApiAudit(String zaid, String zid, String appName, String clientZid, int clientType, int operation, String ipAddress, String tokenDigest, String parentTokenDigest, String threadId, String appClientId, String userAgent, long addedTime, boolean isclientportal, String zlHost, int idp, int vMode) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zid", zid);
        jObj.put("AppName", appName);
        jObj.put("ClientZid", clientZid);
        jObj.put("Operation", operation);
        jObj.put("IpAddress", ipAddress);
        // Although the argument is named tokenDigest, it is passed through digestTokenString like
        // the raw tickets in the other methods. ParentTokenDigest gets the same treatment.
        jObj.put("TokenDigest", AuditHandler.digestTokenString(tokenDigest));
        jObj.put("clientType", clientType);
        jObj.put("ThreadId", threadId);
        jObj.put("AppClientID", appClientId);
        jObj.put("UserAgent", userAgent);
        jObj.put("AuditedTime", addedTime);
        jObj.put("zlHost", zlHost);
        // Zaid and ParentTokenDigest are added only when non-null. IDP is skipped for -1, and
        // vMode is skipped for both -1 and 0, so a vMode of 0 never appears in the record.
        if (zaid != null) {
            jObj.put("Zaid", zaid);
        }
        if (parentTokenDigest != null) {
            jObj.put("ParentTokenDigest", AuditHandler.digestTokenString(parentTokenDigest));
        }
        if (idp != -1) {
            jObj.put("IDP", idp);
        }
        if (vMode != -1 && vMode != 0) {
            jObj.put("vMode", vMode);
        }
        // AppServiceId is looked up only when all of these hold: SOID auditing is on, the call is
        // not for the client portal, appName and zid are valid, and the client type is
        // SSO_MOBILEAPP or MOBILE_APP. The operation must also be one of the three token
        // generations: refresh token, access token from refresh, or access token from grant. A
        // MOBILE_APP client with any other operation is sent without it. The list appears here
        // under "AppServiceId", while enqAccountAudit writes it under "zid".
        if (AccountsConfiguration.ENABLE_SOID_AUDIT_TO_KAFKA.toBooleanValue() && !isclientportal && Util.isValidString(appName) && Util.isValidString(zid)) {
            if ((clientType == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() || clientType == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType())
                    && (operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN.getAsInt() || operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_ACCESSTOK_REFRESH.getAsInt() || operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_ACCESSTOK_GRANT.getAsInt())) {
                String appServiceId = getAppServiceId(appName, zid);
                if (Util.isValidString(appServiceId)) {
                    jObj.put("AppServiceId", appServiceId);
                }
            }
        }
        String msg = jObj.toString();
        if (isclientportal) {
            sendMessage(AccountsInternalConst.KafkaTopicType.ClientOAuthAudit, msg);
        } else {
            sendMessage(AccountsInternalConst.KafkaTopicType.OAuthAudit, msg);
        }
    }

    /**
     * TokenDigest is written exactly as given, not passed through digestTokenString as in the
     * sign-in and OAuth methods. IsClientPortal comes from ClientPortalUtil.isClientServer()
     * rather than from an argument. audited_time is a boxed Long, so null leaves AuditedTime out.
     */
    public static void enqResourceAudit(String zaid, String zuid, String appName, String requestId, String resourceType, String operation, String oldData, String newData, String restUrl, String tokenDigest, String appIp, String remoteIp, String userAgent, Long audited_time, String ownerZuid, String userIp, String threadId) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("AppName", appName);
        jObj.put("RequestId", requestId);
        jObj.put("ResourceType", resourceType);
        jObj.put("Operation", operation);
        jObj.put("OldData", oldData);
        jObj.put("NewData", newData);
        jObj.put("ThreadId", threadId);
        jObj.put("RestUrl", restUrl);
        jObj.put("TokenDigest", tokenDigest);
        jObj.put("AppIp", appIp);
        jObj.put("UserIp", userIp);
        jObj.put("RemoteIp", remoteIp);
        jObj.put("UserAgent", userAgent);
        jObj.put("AuditedTime", audited_time);
        jObj.put("OwnerZuid", ownerZuid);
        jObj.put("IsClientPortal", ClientPortalUtil.isClientServer());
        String msg = jObj.toString();

        sendMessage(AccountsInternalConst.KafkaTopicType.ResourceAudit, msg);
    }

    /**
     * The zuid argument is written under the key "Zid", with zidType stating what kind of ID it
     * is. The record goes to AppAccountMemberAudit.
     */
    public static void enqUserAppAudit(String zaid, String appName, String zuid, String zidType, String ipAddress, long auditedTime, String userAgent, int appId) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zid", zuid);
        jObj.put("ZidType", zidType);
        jObj.put("AppName", appName);
        jObj.put("IpAddress", ipAddress);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("UserAgent", userAgent);
        jObj.put("AuditType", "AppAccountMemberAudit");
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.AppAccountMemberAudit, msg);
    }

    /**
     * AuditedTime is the clock at call time, not a caller value. OriginalCc and OriginalBcc are
     * added only when IAMUtil.isValid accepts them. The topic is TransMailAudit, which
     * enqTransMailFailedAudit also uses.
     */
    public static void enqTransMailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType, String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("MessageID", messageID);
        jObj.put("ErrorCode", errorCode);
        jObj.put("OrginalTo", email);
        jObj.put("OrginalFrom", from);
        jObj.put("CurrentUserZuid", currentuserzuid);
        jObj.put("MailType", mType);
        jObj.put("ProjName", projName);
        jObj.put("OldMessageID", oldMessageID);
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("AppName", appName);
        if (IAMUtil.isValid(cc)) {
            jObj.put("OriginalCc", cc);
        }
        if (IAMUtil.isValid(bcc)) {
            jObj.put("OriginalBcc", bcc);
        }
        jObj.put("IpAddress", ipAddress);
        jObj.put("IsClientPortal",isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.TransMailAudit, msg);
    }

    /**
     * Has the same shape as enqTransMailAudit without the message IDs and error code, and is sent
     * to MailContentSPAMAudit instead.
     */
    public static void enqMailSPAMAudit(String email, String currentuserzuid, String mType, String from, String projName, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("OrginalTo", email);
        jObj.put("OrginalFrom", from);
        jObj.put("CurrentUserZuid", currentuserzuid);
        jObj.put("MailType", mType);
        jObj.put("ProjName", projName);
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("AppName", appName);
        if (IAMUtil.isValid(cc)) {
            jObj.put("OriginalCc", cc);
        }
        if (IAMUtil.isValid(bcc)) {
            jObj.put("OriginalBcc", bcc);
        }
        jObj.put("IpAddress", ipAddress);
        jObj.put("IsClientPortal",isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.MailContentSPAMAudit, msg);
    }

    /**
     * Shares the TransMailAudit topic with enqTransMailAudit. Only this method writes
     * TransmailType (fixed at 0); records from enqTransMailAudit on the same topic carry no such
     * key. AuditedTime is taken from the clock.
     */
    public static void enqTransMailFailedAudit(String zaid, String type, int sendBy, String appName, String email, int failCount, int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("SendBy", email);
        jObj.put("AppName", appName);
        jObj.put("Email", email);
        jObj.put("MailType", type);
        jObj.put("FailedCount", failCount);
        jObj.put("Status", status);
        jObj.put("Data", data);
        jObj.put("Language", language);
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("TransmailType", 0);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.TransMailAudit, msg);
    }

    /**
     * Four methods write to OrgAudit. The member records carry UserZuid and user fields, and the
     * org-level ones do not. Service org records use ZSoid, while app account records use Zaaid.
     * IsClientPortal is always false here. Boxed Integer and Long arguments may be null, which
     * drops their keys.
     */
    public static void enqSOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("OperationType", opType.getOpTypeAsInt());
        jObj.put("ZSoid", orgID);
        jObj.put("OrgType", orgType);
        jObj.put("UserZuid", userZuid);
        jObj.put("UserStatus", userStatus);
        jObj.put("UserRole", userRole);
        jObj.put("IsActive", isActive);
        jObj.put("CreatedTime", userCreatedtime);
        jObj.put("OrgSize", orgSize);
        jObj.put("ActiveOrgSize", activeOrgSize);
        jObj.put("Zuid", zuid);
        jObj.put("IsClientPortal", false);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.OrgAudit, msg);
    }

    /**
     * This is the app account counterpart of enqSOrgMemberAudit. userRole is a String here and
     * isActive an Integer, where the service org version uses Integer and boolean, so consumers of
     * OrgAudit see different JSON types for these keys.
     */
    public static void enqAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, String userZuid, Integer userStatus, String userRole, Integer isActive, Long userCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("OperationType", opType.getOpTypeAsInt());
        jObj.put("Zaaid", zaaid);
        jObj.put("Zaid", zaid);
        jObj.put("AppName", appName);
        jObj.put("UserZuid", userZuid);
        jObj.put("UserStatus", userStatus);
        jObj.put("UserRole", userRole);
        jObj.put("IsActive", isActive);
        jObj.put("CreatedTime", userCreatedtime);
        jObj.put("OrgSize", orgSize);
        jObj.put("ActiveOrgSize", activeOrgSize);
        jObj.put("Zuid", zuid);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.OrgAudit, msg);
    }

    /**
     * IsActive is derived rather than passed: status 1 gives true, and any other value such as 0
     * or 2 gives false. The raw value is also kept under the lowercase key "status".
     */
    public static void enqSOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String orgID, Integer orgType,int status, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("OperationType", opType.getOpTypeAsInt());
        jObj.put("ZSoid", orgID);
        jObj.put("OrgType", orgType);
        jObj.put("status", status);
        jObj.put("IsActive", status == 1);
        jObj.put("CreatedTime", orgCreatedtime);
        jObj.put("OrgSize", orgSize);
        jObj.put("ActiveOrgSize", activeOrgSize);
        jObj.put("Zuid", zuid);
        jObj.put("IsClientPortal", false);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.OrgAudit, msg);
    }

    /**
     * Writes the org-level record for an app account. Unlike enqSOrgAudit, the caller supplies
     * isActive directly and nothing is derived from a status.
     */
    public static void enqAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType, String zaaid, String zaid, String appName, Integer isActive, Long orgCreatedtime, Long orgSize, Long activeOrgSize, String zuid, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("OperationType", opType.getOpTypeAsInt());
        jObj.put("Zaaid", zaaid);
        jObj.put("Zaid", zaid);
        jObj.put("AppName", appName);
        jObj.put("IsActive", isActive);
        jObj.put("CreatedTime", orgCreatedtime);
        jObj.put("OrgSize", orgSize);
        jObj.put("ActiveOrgSize", activeOrgSize);
        jObj.put("Zuid", zuid);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.OrgAudit, msg);
    }

    /**
     * zuid + "" turns a null zuid into the text "null", so Zuid is always present, while a null
     * zaid drops its key. The record goes to MailClientAudit.
     */
    public static void enqMailClientPasswordVerifiedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zuid", zuid + "");
        jObj.put("Zaid", zaid);
        jObj.put("EmailID", emailId);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("IpAddress", ipAddress);
        jObj.put("ServiceName", serviceName);
        jObj.put("UserAgent", userAgent);
        jObj.put("Type", type);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.MailClientAudit, msg);
    }

    /**
     * Has the same fields as enqMailClientPasswordVerifiedAudit plus RequestType, ErrorCode and
     * ValidityTime, and goes to MailClientFailedAudit. The zuid + "" conversion below likewise
     * writes a null zuid as "null".
     */
    public static void enqMailClientFailureAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zuid", zuid + "");
        jObj.put("Zaid", zaid);
        jObj.put("EmailID", emailId);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("IpAddress", ipAddress);
        jObj.put("ServiceName", serviceName);
        jObj.put("UserAgent", userAgent);
        jObj.put("RequestType", requestType);
        jObj.put("ErrorCode", errorCode);
        jObj.put("ValidityTime", validityTime);
        jObj.put("Type", type);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.MailClientFailedAudit, msg);
    }

    /**
     * zuid arrives as a primitive long, so it is always written, as a number.
     */
    public static void enqAccountCloseAudit(String zaid, long zuid, String services, String comments, String emailId, String reason, long registeredTime, long currentTimeMillis, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("UsedServices", services);
        jObj.put("Comments", comments);
        // Identifier holds the value ArmPIIMasking.getHashedValue gives for the email under the
        // AccountCloseAudit storage and "UserName" field. UserName then carries emailId as given,
        // so the record has both forms.
        String emailHash = InternalAuditUtil.ArmPIIMasking.getHashedValue(InternalAuditUtil.AuditStorage.AccountCloseAudit, emailId, "UserName");
        jObj.put("Identifier", emailHash);
        jObj.put("UserName", emailId);
        jObj.put("Reason", reason);
        jObj.put("RegisteredTime", registeredTime);
        jObj.put("AuditedTime", currentTimeMillis);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.AccountCloseAudit, msg);
    }

    /**
     * createdTime becomes AuditedTime, and signinTrackCookie is written under SigninId. A null
     * createdTime leaves AuditedTime out.
     */
    public static void enqSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("LoginName", loginName);
        jObj.put("Zuid", zuid);
        jObj.put("Zaid", zaid);
        jObj.put("IpAddress", ipAddress);
        jObj.put("ServiceName", servicename);
        jObj.put("Referrer", referrer);
        jObj.put("UserAgent", userAgent);
        jObj.put("AuditedTime", createdTime);
        jObj.put("ErrorCode", errorCode);
        jObj.put("SigninId", signinTrackCookie);
        jObj.put("RequestType", requestType);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.SignInFailedAudit, msg);
    }

    /**
     * Type is written as a string, so 3 becomes "3", unlike the other methods, which write their
     * int types as numbers.
     */
    public static void enqZIDAudit(String zid, int type, long auditedTime, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zid", zid);
        jObj.put("Type", String.valueOf(type));
        jObj.put("AuditedTime", auditedTime);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.ZidAudit, msg);
    }

    /**
     * Records a URL with a status for the account and sends it to AccountUpdateAudit. All six
     * arguments are written unchanged.
     */
    public static void enqAccountUpdateAudit(String zaid, String zuid, String url, int status, long auditedTime, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("Url", url);
        jObj.put("Status", status);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.AccountUpdateAudit, msg);
    }

    /**
     * Records one SMS send with its use case and response text and goes to ZAIDSMSAudit.
     */
    public static void enqSMSAudit(String zaid, String zuid, String mobile, int type, int usecase, String language, String response, long auditedTime, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("Mobile", mobile);
        jObj.put("Type", type);
        jObj.put("UseCase", usecase);
        jObj.put("Language", language);
        jObj.put("Response", response);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.ZAIDSMSAudit, msg);
    }

    /**
     * Records which sync failed through the two exception flags. All values are written as given,
     * to CampaignCRMSynFailedAudit.
     */
    public static void enqCampaignCRMSynFailedAudit(String email, String unsubscribeEmailList, int isDoubleOptin, String userDetailsSyncUsecase, boolean hasCRMException, boolean hasCampaignException, int operationId, long auditedTime) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Email", email);
        jObj.put("UnsubscribeEmailList", unsubscribeEmailList);
        jObj.put("IsDoubleOptin", isDoubleOptin);
        jObj.put("UserDetailsSyncUsecase", userDetailsSyncUsecase);
        jObj.put("HasCRMException", hasCRMException);
        jObj.put("HasCampaignException", hasCampaignException);
        jObj.put("OperationId", operationId);
        jObj.put("AuditedTime", auditedTime);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CampaignCRMSynFailedAudit, msg);
    }

    /**
     * CRMMarkData is nested as a JSON object only when present. SigninMode defaults to -1 and is
     * replaced only when the current user is a Ticket with a valid primary sign-in mode. A failure
     * during that lookup is logged and keeps -1, so the notification still goes out.
     */
    public static void enqCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData, String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("ParentServiceName", parentServiceName);
        jObj.put("ServiceName", serviceName);
        jObj.put("OrgName", orgName);
        jObj.put("Zid", orgId);
        jObj.put("AdminZuid", adminZuid);
        if (crmMarkData != null) {
            jObj.put("CRMMarkData", crmMarkData);
        }
        jObj.put("IP_address", ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        int signinMode = -1;
        try {
            if (IAMUtil.getCurrentUser() instanceof Ticket) {
                Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                if (IAMUtil.isValid(ticket)) {
                    AccountsConstants.SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
                    if (IAMUtil.isValid(signInPrimaryModes)) {
                        signinMode = signInPrimaryModes.getPrimaryMode();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while getting signinMode for org id :  {0} , zuid : {1} , Exception : {2} :: ", new Object[]{orgId, adminZuid, e});
        }
        jObj.put("SigninMode", signinMode);
        String msg = jObj.toString();
        // The whole object is logged at FINE before sending, including the IP address and any CRM
        // mark data.
        LOGGER.log(Level.FINE, "crm push for {0}", new Object[]{jObj});
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }

    /**
     * This matches enqCRMServiceCreationNotification and adds ClientPortalName when
     * IAMUtil.isValid accepts it. It goes to the same CRMOrgCreationNotification topic.
     */
    public static void enqCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName, String orgName, String orgId, String adminZuid, JSONObject crmMarkData, String portalName, String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("ParentServiceName", parentServiceName);
        jObj.put("ServiceName", serviceName);
        jObj.put("OrgName", orgName);
        jObj.put("Zid", orgId);
        jObj.put("AdminZuid", adminZuid);
        if (crmMarkData != null) {
            jObj.put("CRMMarkData", crmMarkData);
        }
        jObj.put("IP_address", ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        int signinMode = -1;
        try {
            if (IAMUtil.getCurrentUser() instanceof Ticket) {
                Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                if (IAMUtil.isValid(ticket)) {
                    AccountsConstants.SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
                    if (IAMUtil.isValid(signInPrimaryModes)) {
                        signinMode = signInPrimaryModes.getPrimaryMode();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while getting signinMode for org id :  {0} , zuid : {1} , Exception : {2} :: ", new Object[]{orgId, adminZuid, e});
        }
        jObj.put("SigninMode", signinMode);
        if (IAMUtil.isValid(portalName)) {
            jObj.put("ClientPortalName", portalName);
        }
        String msg = jObj.toString();
        LOGGER.log(Level.FINE, "crm push for {0}", new Object[]{jObj});
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }

    /**
     * Carries only the use case, org, service, admin and time. Like every CRM org method here, it
     * goes to CRMOrgCreationNotification.
     */
    public static void enqCRMServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String orgId, String serviceName, String adminZuid) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("Zid", orgId);
        jObj.put("ServiceName", serviceName);
        jObj.put("AdminZuid", adminZuid);
        jObj.put("AuditedTime", System.currentTimeMillis());
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }

    /**
     * There is no org in this case, so Zid is the fixed text "Signup_Potential".
     * enqCRMUserSignupPotentialCreationNotification uses the same text.
     */
    public static void enqCRMUserServiceCloseNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("Zid", "Signup_Potential");
        jObj.put("ServiceName", serviceName);
        jObj.put("AdminZuid", adminZuid);
        jObj.put("AuditedTime", System.currentTimeMillis());
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }

    /**
     * AuditedTime is pushed into the future by the per-service "crmpush.user.potential.delay"
     * setting, which defaults to "0". With a delay of 60000, a call at time T records T + 60000. A
     * non-numeric setting makes Long.parseLong throw, and nothing is sent. SigninMode prefers
     * Util.getPrimarySigninModeForCRMPush() and falls back to the argument only when that returns
     * -1.
     */
    public static void enqCRMUserSignupPotentialCreationNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid, String ipAddress, int primarySigninMode) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("ServiceName", serviceName);
        jObj.put("Zid", "Signup_Potential");
        jObj.put("AdminZuid", adminZuid);
        jObj.put("IP_address", ipAddress);
        String delayInMillis = AppConfiguration.getConfiguration(serviceName, "crmpush.user.potential.delay", "0");
        long delay = Long.parseLong(delayInMillis);
        jObj.put("AuditedTime", System.currentTimeMillis() + delay);
        int signinMode = Util.getPrimarySigninModeForCRMPush();
        if (signinMode == -1) {
            signinMode = primarySigninMode;
        }
        jObj.put("SigninMode", signinMode);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }

    public static void enqOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid, String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
        // UseCase is fixed to UPDATE_ORG_INFO, so callers do not choose it.
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO.getType());
        jObj.put("ServiceName", serviceName);
        jObj.put("Zid", orgId);
        jObj.put("OrgName", orgName);
        jObj.put("Phone", phoneNumber);
        jObj.put("AdminZuid", adminZuid);
        jObj.put("IP_address", ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }

    /**
     * The destination depends on moduleCode. The CONTACTS module code goes to
     * CRMUserStatusSyncNotification, and every other code goes to CRMOrgCreationNotification.
     */
    public static void enqCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode, JSONObject customFieldsVsData, String adminZuid, String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.UPDATE_CUSTOM_INFO.getType());
        jObj.put("ServiceName", serviceName);
        jObj.put("Zid", orgId);
        jObj.put("ModuleCode", moduleCode);
        jObj.put("CustomData", customFieldsVsData);
        jObj.put("AdminZuid", adminZuid);
        jObj.put("IP_address", ipAddress);
        jObj.put("AuditedTime", System.currentTimeMillis());
        String msg = jObj.toString();
        if (moduleCode == AccountsConstants.CRMASalesAccountModule.CONTACTS.dbValue()) {
            sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserStatusSyncNotification, msg);
        } else {
            sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
        }
    }

    /**
     * CountryCode is added only when valid, and EmployeeCount is skipped when -1. Mobile and
     * MarkRef are written as given, so a null one drops its key.
     */
    public static void enqCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef, int employeeCount, String remoteIp) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.PUSH_SIGNUP_DATA.getType());
        jObj.put("Zuid", zuid);
        if (IAMUtil.isValid(countryCode)) {
            jObj.put("CountryCode", countryCode);
        }
        jObj.put("Mobile", mobile);
        jObj.put("MarkRef", markRef);
        if (employeeCount != -1) {
            jObj.put("EmployeeCount", employeeCount);
        }
        jObj.put("IpAddress", remoteIp);
        jObj.put("AuditedTime", System.currentTimeMillis());
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserSignupNotification, msg);
    }

    public static void enqCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmailIds, String status) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.UPDATE_USER_STATUS.getType());
        jObj.put("Email", emailId);
        jObj.put("UnSubscribeEmailIds", unSubscribeEmailIds);
        jObj.put("Status", status);
        jObj.put("AuditedTime", System.currentTimeMillis());
        String msg = jObj.toString();
        // Only the exact lowercase text "true" routes to CRMUserStatusSyncNotification. "TRUE",
        // "yes" or the default "false" all send to CRMUserSignupNotification.
        if ("true".equals(AccountsConfiguration.getConfiguration("user.status.push.to.crm.sales.acccount.by.arm", "false"))) {
            sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserStatusSyncNotification, msg);
        } else {
            sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserSignupNotification, msg);
        }
    }

    /**
     * Fields passed as -1 (the three int values) are left out, and TokenDigest is added only for a
     * valid token. StringValue1 and StringValue2 are written as given.
     */
    public static void enqFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int indexedIntValue1, int indexedIntValue2, int indexedIntValue3, String indexedStringValue1, String unindexedStringValue2, boolean isClientPortal) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("Feature", feature);
        jObj.put("AppId", appId);
        jObj.put("RequestId", requestId);
        jObj.put("IpAddress", ipAddress);
        jObj.put("UserAgent", userAgent);
        if (IAMUtil.isValid(token)) {
            // This method hashes with MurmurHash.hash64A using seed 0 and takes the absolute
            // value, rather than using digestTokenString, so its digests are not comparable with
            // those of the other audit methods.
            jObj.put("TokenDigest", Math.abs(MurmurHash.hash64A(token.getBytes(), 0)));
        }
        jObj.put("AuditedTime", auditedTime);
        if (indexedIntValue1 != -1) {
            jObj.put("IntValue1", indexedIntValue1);
        }
        if (indexedIntValue2 != -1) {
            jObj.put("IntValue2", indexedIntValue2);
        }
        if (indexedIntValue3 != -1) {
            jObj.put("IntValue3", indexedIntValue3);
        }
        jObj.put("StringValue1", indexedStringValue1);
        jObj.put("StringValue2", unindexedStringValue2);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.FeatureStatisticsAudit, msg);
    }

    public static void enqUserAppServiceOrgAudit(String zaid, String zuid, String ticket, Integer appID, String appServiceID, long parentAppServiceID, int parentServiceID, String ipAddress, String userAgent, String referrer, long auditedTime) throws Exception {
        // Strings longer than 250 characters keep their first 249, and one of exactly 250 is kept
        // whole. This runs before the disabled check, which returns quietly without sending.
        userAgent = (userAgent != null && userAgent.length() > 250) ? userAgent.substring(0, 249) : userAgent;
        if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuid) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuid});
            }
            return;
        }
        // Any time of 0 or below is replaced by the clock, a wider rule than the 0 or -1 check in
        // the other sign-in methods.
        if (auditedTime <= 0) {
            auditedTime = System.currentTimeMillis();
        }
        // The operation id is fixed to APP_SERVICE_VALIDATE, obtained by converting its dbValue
        // through ProtoConverterUtil and back to an id.
        int operationId = AccountsConstants.AuditOperation.getOperationId(ProtoConverterUtil.getAuditOperationType(AccountsConstants.AuditOperation.APP_SERVICE_VALIDATE.dbValue()));
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("IpAddress", ipAddress);
        jObj.put("TokenDigest", AuditHandler.digestTokenString(ticket));
        jObj.put("UserAgent", userAgent);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("AppId", appID);
        jObj.put("OperationId", operationId);
        jObj.put("AppServiceID", appServiceID);
        jObj.put("ParentAppServiceID", parentAppServiceID);
        jObj.put("ParentServiceID", parentServiceID);
        jObj.put("Referrer", referrer);
        // AuditType says "UserAudit", although the record is sent to the UserAppServiceAudit
        // topic.
        jObj.put("AuditType", "UserAudit");
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.UserAppServiceAudit, msg);
    }

    /**
     * Returns a comma-separated list of the user's service org IDs or app account IDs for a
     * service, or null. The presence of the service's "appaccount.enabled" configuration chooses
     * between the two lists. zuidStr must parse as a long: otherwise parseLong throws, the
     * exception is logged and null is returned. Every failure path ends in null, never an
     * exception.
     */
    public static String getAppServiceId(String serviceName, String zuidStr) {
        try {
            // Only null is tested, so any "appaccount.enabled" entry, whatever its value, selects
            // the app account branch.
            AppResourceProto.App.Configuration isAppAccountEnabled = AppConfiguration.getInstance(serviceName).getConfiguration("appaccount.enabled");
            if (isAppAccountEnabled == null) {
                // On a client server, or when "soid.service" is not configured, this branch finds
                // nothing and the method returns null.
                if (!ClientPortalUtil.isClientServer()) {
                    AppResourceProto.App.Configuration soidservice = AppConfiguration.getInstance(serviceName).getConfiguration("soid.service");
                    if (soidservice != null) {
                        AccountsConstants.OrgType sot = null;
                        AppResourceProto.App.Configuration soidGroupNameConfig = AppConfiguration.getInstance(serviceName).getConfiguration("soid.groupname");

                        if (soidGroupNameConfig != null) {
                            String configValue = soidGroupNameConfig.getConfigValue();
                            if (configValue != null) {
                                // The suffix is cut at the first "_ORG" in the text, so
                                // "SAMPLE_ORG" becomes "SAMPLE", and "A_ORG_B_ORG" becomes "A".
                                if (configValue.endsWith("_ORG")) {
                                    configValue = configValue.substring(0, configValue.indexOf("_ORG"));
                                }
                                try {
                                    // An unknown name makes valueOf throw. This is logged only at
                                    // FINE, sot stays null, and the method returns null.
                                    sot = AccountsConstants.OrgType.valueOf(configValue);
                                } catch (Exception e) {
                                    LOGGER.log(Level.FINE, "Exception while getting service org", e);
                                }
                            }
                        } else {
                            // Without a "soid.groupname" entry, the org type is derived from the
                            // service name instead.
                            sot = AccountsConstants.OrgType.getServiceOrgType(serviceName);
                        }
                        if (sot != null) {
                            List<ServiceOrg> serviceOrgList = com.adventnet.iam.internal.Util.serviceOrgAPI.getAllServiceOrgs(sot.getType(), Long.parseLong(zuidStr));
                            if (serviceOrgList != null) {
                                StringBuffer soidList = new StringBuffer();
                                // Each ID is appended with a comma, and the trailing one is
                                // trimmed afterwards, so IDs 11 and 12 give "11,12". For an empty
                                // list the trim's setLength(-1) throws, and the outer catch logs
                                // it and returns null.
                                for (ServiceOrg s : serviceOrgList) {
                                    soidList.append(s.getZSOID()).append(",");
                                }

                                // drop the trailing comma
                                soidList.setLength(soidList.length() - 1);
                                if (LOGGER.isLoggable(Level.FINE)) {
                                    LOGGER.log(Level.FINE, "@@@SOIDLIST ServiceName :: {0} Service Org List :: {1}", new Object[]{serviceName, soidList.toString()});
                                }
                                return soidList.toString();
                            }
                        }
                    }
                }
            } else {
                int type = -1;
                try {
                    // type stays -1 in the warning if the type lookup itself throws. This catch
                    // logs without the exception, and control then falls through to the final
                    // return null.
                    type = CSUtil.getAppAccountTypeByServiceName(serviceName);
                    List<AppAccount> appaccountList = com.adventnet.iam.internal.Util.appAccountVOAPI.getAllAppAccounts(type, Long.parseLong(zuidStr));
                    if (appaccountList == null) {
                        return null;
                    }
                    StringBuffer zaaidList = new StringBuffer();
                    // The same join rule applies: two accounts give "id1,id2" after the trailing
                    // comma is trimmed. A null list returns null immediately.
                    for (AppAccount a : appaccountList) {
                        zaaidList.append(a.getZaaid()).append(",");
                    }

                    // drop the trailing comma
                    zaaidList.setLength(zaaidList.length() - 1);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "@@@ZAAIDLIST ServiceName :: {0} ZAAID List :: {1}", new Object[]{serviceName, zaaidList.toString()});
                    }
                    return zaaidList.toString();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception during getAllAppAccountsForService Type={0} Service={1}", new Object[]{type, serviceName});
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding soid to kafka :: ", e);
        }
        // Reached when no branch built a list, whether because of configuration, a client server,
        // an unknown org type or a logged failure.
        return null;
    }
}
