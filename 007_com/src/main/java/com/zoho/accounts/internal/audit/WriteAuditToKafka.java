/*
 * Builds JSON audit and notification messages and sends each one as a string through sendMessage.
 * The events covered are sign-in, token validation, API and OAuth calls, resource changes, org and
 * member changes, mail, SMS, re-authentication and CRM pushes. sendMessage pairs each message with
 * a topic type and a key built from the service name. The account-access methods share
 * generateAuditJson, skip users or accounts whose access audit is disabled, and return a boolean.
 * Some messages also carry request info and audit flags from thread-locals, which the calling
 * thread must fill in beforehand. Topics are picked by operation, OAuth client category, REST URL
 * or configuration.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.base.Accounts;
import com.zoho.accounts.cache.AgentAuditUpdater;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.cdp.CRMPushUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.jedis.v448.util.MurmurHash;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.URI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteAuditToKafka {
    private static final Logger LOGGER = Logger.getLogger(WriteAuditToKafka.class.getName());

    /**
     * Only entry point for sending. The key is "v1_" + IAMProxy.getServiceName() + the topic's key
     * suffix; for a service name svc and a suffix _s the key is v1_svc_s. The message and key are
     * passed to AccountsSetup.sendMessage, and the last argument is always null here. Exceptions
     * from that call go to the caller. A null topic type never reaches AccountsSetup.
     */
    private static void sendMessage(AccountsInternalConst.KafkaTopicType topicType, String message) throws Exception {
        if(topicType != null) {
        	String key = "v1_"+IAMProxy.getServiceName()+topicType.getKeySuffix();
            AccountsSetup.getInstance().sendMessage(topicType, key, message, null);
        }
        else {
            // The new Exception is never thrown; it only puts a stack trace of the caller into the
            // warning. The message is dropped and no error reaches the caller.
            LOGGER.log(Level.WARNING, "Invalid kafka topic type for the audittype", new Exception("Null Kafka Topic"));
        }
    }

    /**
     * Mutates and returns the same object, so callers may ignore the result. When the calling
     * thread has no RequestAuditInfo the message is left unchanged.
     */
    public static JSONObject addRequestAuditInfo(JSONObject auditMsg){
        RequestAuditInfo info = RequestAuditInfo.getThreadLocal();
        if(info !=null){
            // enqResourceAudit reads this "RequestInfo" key back with getJSONObject. It throws if
            // the key is missing, so that path depends on this thread-local being set.
            auditMsg.put("RequestInfo", info.toJSON());    
        }
        return auditMsg;    
    }
    
    /**
     * Copies the thread-local audit flags from AuditProxy into a plain map under "AuditFlag",
     * keyed by each attribute's getName(). The map is walked in the declaration order of
     * InternalAuditUtil.AuditAttributes, so only attributes known to that enum are copied and keys
     * of any other kind in the thread-local map are ignored.
     */
    public static JSONObject addAuditFlags(AccountsInternalConst.KafkaTopicType kafkaTopics, JSONObject msg){
		Map<InternalAuditUtil.AuditAttributes, Object> auditFlags = AuditProxy.getThreadLocal();

		if (IAMUtil.isValidMap(auditFlags)) {
			Map<String, Object> flags = new HashMap<>();

			// Walking the enum values, not the map entries, makes the output key set fixed by the
			// enum. Entries with a null value are skipped.
			for (InternalAuditUtil.AuditAttributes attr : InternalAuditUtil.AuditAttributes.values()) {
				Object val = auditFlags.get(attr);

				if (val != null) {
					flags.put(attr.getName(), val);
				}
			}
			// Prevents an empty "AuditFlag" object. For example, a thread-local map whose entries
			// are all null leaves the message without the key.
			if(IAMUtil.isValidMap(flags)){
				msg.put("AuditFlag", flags);	    
			}
		}
		return msg;
	}

    /**
     * Sends a client-portal user audit to the ClientUserAudit topic. It returns false when
     * ENABLE_DFS_AUDIT is off or the user or account is disabled for access audit. It returns true
     * otherwise, including for a skipped localhost validation and when building or sending fails,
     * because that exception is only logged.
     */
    public static boolean enqAccountAuditClient(String zaid, String zuid, String loginName, long currentTimeMillis,
            AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid,
            String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, SignInParams params,
            AccountsAuditConstants.TicketType tokenType, String signinTrackCookie, long autoId, long signinTokenCreatedTime) {
        if(!AccountsConfiguration.ENABLE_DFS_AUDIT.toBooleanValue()) {
            return false;
        }

        try {
            // 0 and -1 both mean no timestamp was given, so the current time is used. Any other
            // value, including other negatives, is kept as passed.
            if (currentTimeMillis == 0 || currentTimeMillis == -1) {
                currentTimeMillis = System.currentTimeMillis();
            }
            
            // A client-portal validation from "localhost" is reported as handled (true) without
            // sending anything.
            if(AccountsConstants.AuditOperation.CLIENTPORTAL_VALIDATE == operation && "localhost".equals(ipAddress))
            {
                return true;
            }
            
            // Either id being disabled suppresses the audit. This check runs after the localhost
            // shortcut, so that case still returns true.
            if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuid) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuid});
                }
                return false;
            }
            userAgent = Util.getUserAgent(userAgent, 249);
            String serviceName = ProtoUtil.getServiceName(serviceid);
            // The signinTrackCookie argument is not used for the message; the sign-in id comes
            // from params inside generateAuditJson.
            JSONObject jObj = generateAuditJson(zaid, zuid, serviceName, serviceid, operation, ipAddress, ticket, userAgent, referrer, loginName, currentTimeMillis, params, requestId, requestType, tokenType, autoId, signinTokenCreatedTime);
            // generateAuditJson sets no AuditType, so the caller adds it. Here it is a fixed
            // string, while enqAccountAudit uses the topic enum name.
            jObj.put("AuditType", "ClientUserAudit");
            String msg = jObj.toString();
            sendMessage(AccountsInternalConst.KafkaTopicType.ClientUserAudit, msg);    
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception :: ", e);
        }
        return true;
    }

    /**
     * Builds the fields shared by the account-access audits. Everything runs inside one try, so an
     * exception stops filling and returns the object as built so far. For example, a null
     * operation throws at operation.dbValue(), leaving only Zaid, Zuid, AppName and AppId. The
     * caller still sends that partial message.
     */
    private static JSONObject generateAuditJson(String zaid, String zuid, String serviceName, int serviceid,
            AccountsConstants.AuditOperation operation, String ipAddress, String ticket, String userAgent,
            String referrer, String screenName, long auditedTime, SignInParams params, long reqId,
            AccountsAuditConstants.AuditRequestType reqType, AccountsAuditConstants.TicketType tokenType, long autoId, long signInTime) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("Zaid", zaid);
            jObj.put("Zuid", zuid);
            jObj.put("AppName", serviceName);
            jObj.put("AppId", serviceid);
            jObj.put("Operation", operation.dbValue());
            jObj.put("OperationId", operation.operationId());
            jObj.put("IpAddress", ipAddress);
            // The raw ticket goes into TokenDigest as passed. TokenHash below is derived from the
            // same string.
            jObj.put("TokenDigest", ticket);
            // TokenHash is the absolute value of the 64-bit MurmurHash of the ticket bytes with
            // seed 0. The same hashing is used in enqSignUpFailedAudit, enqFeatureStatisticsAudit
            // and enqReauthSuccessAudit, so the hashes match across those messages for the same
            // token.
            if(IAMUtil.isValid(ticket))
            	jObj.put("TokenHash", Math.abs(MurmurHash.hash64A(ticket.getBytes(), 0)));
            jObj.put("UserAgent", userAgent);
            jObj.put("Referrer", referrer);
            jObj.put("ScreenName", screenName);
            jObj.put("AuditedTime", auditedTime);
            jObj.put("RequestId", reqId);
            // RequestType and TicketType are added only when the enum argument passes the internal
            // Util.isValid check, so a null type leaves the key out.
            if (com.adventnet.iam.internal.Util.isValid(reqType))
            	jObj.put("RequestType", reqType.getType());
            if (com.adventnet.iam.internal.Util.isValid(tokenType))
            	jObj.put("TicketType", tokenType.getType());	            
            
            // -1 asks for a fresh id from the ACCOUNTAUDIT_AUTO_ID sequence. Any other value,
            // including 0, is used as given, so callers that already hold an id can reuse it.
            if (autoId == -1) {
                autoId = InternalAuditUtil.getNextAutoId("IAMArmAccountAudit.ACCOUNTAUDIT_AUTO_ID");
            }
            jObj.put("ArmAutoId", autoId);
            
            // The check is > -1, so a sign-in time of 0 is still written; only negative values are
            // left out.
            if (signInTime > -1) {
            	jObj.put("SigninTime", signInTime);	            	
            }
            
            // Without SignInParams no sign-in fields are written (SigninId, modes, identifier,
            // suspicious flags).
            if (params != null) {
            	jObj.put("SigninId", params.getSigninTrackCookie());

            	if (IAMUtil.isValid(params.getModeOfSigninV1())) {
            		// The mode string is split on '-'. Part 0 is not used, part 1 gives the
            		// primary mode (SPMode) and part 2 the secondary mode (SSMode). For "a-2-7.1",
            		// SPMode is IAMUtil.getSafeInt("2"), SSMode is IAMUtil.getSafeInt("7.1"), and
            		// getDevicePref("7.1") adds SSModeDPref 1.
            		String[] mos = params.getModeOfSigninV1().split("-");
	            
		            if (mos.length > 1) {
		            	jObj.put("SPMode", IAMUtil.getSafeInt(mos[1]));
		            	// The device preference is the number after the dot in the same part. It
		            	// is written only when getDevicePref finds one, which means it returned
		            	// something other than -1.
		            	int devicePref = getDevicePref(mos[1]);
		            	if (devicePref != -1) {
		            		jObj.put("SPModeDPref", devicePref);
		            	}
		            }
		            if (mos.length > 2) {
		            	jObj.put("SSMode", IAMUtil.getSafeInt(mos[2]));
		            	int devicePref = getDevicePref(mos[2]);
		            	if (devicePref != -1) {
		            		jObj.put("SSModeDPref", devicePref);
		            	}
		            }
            	}
	            
	            if (IAMUtil.isValid(params.getSigninIdentifier())) {
	        	    jObj.put("Identifier", params.getSigninIdentifier());
	        	    // The identifier's type is worked out from its own text. isPrimary is added
	        	    // only for email identifiers and is checked against this zuid. IdType is
	        	    // written for every identifier type.
	        	    AccountsInternalConst.SigninIdentifierType type = AccountsInternalConst.SigninIdentifierType.findIdententifierType(params.getSigninIdentifier());
	        	    if (type == AccountsInternalConst.SigninIdentifierType.EMAILID) {
	        	        jObj.put("isPrimary", AccountsInternalConst.SigninIdentifierType.isPrimary(params.getSigninIdentifier(), zuid));
	        	    }
	        	    jObj.put("IdType", type.getType());
	        	}

	            // -1 means the suspicious check did not run, so the key is absent. 0 and positive
	            // values are recorded.
	            if (params.getIsSuspiciousSignin() != -1) {
	            	jObj.put("IsSuspicious", params.getIsSuspiciousSignin());
	            }
	            // The int cause is boxed so that IAMUtil.isValid decides whether a cause is
	            // present before it is written.
	            if (IAMUtil.isValid(Integer.valueOf(params.getSuspiciousSigninCause()))) {
	            	jObj.put("SuspiciousCause", params.getSuspiciousSigninCause());
	            }
            }
        } catch (Exception e) {
            // A failure is logged and the partial object is still returned; the caller never sees
            // the exception.
            LOGGER.log(Level.WARNING, "Exception :: ", e);
        }
        return jObj;
    }

	/**
	 * Returns the integer after the first dot of a mode part, or -1. For example, "3.2" gives
	 * IAMUtil.getSafeInt("2"), "3.2.9" also uses the "2" segment, and "3" gives -1 because it has
	 * no dot. A parsed value below 0 is also reported as -1.
	 */
	public static int getDevicePref(String pref) {
		if (pref.contains(".")) {
			// split takes a regular expression, so the dot must be escaped; an unescaped "." would
			// match every character.
			int modePref = IAMUtil.getSafeInt(pref.split("\\.")[1]);
			if (modePref > -1) {
				return modePref;
			}
		}
		return -1;
	}
    
    /**
     * Sends a sign-up, validation or sign-in audit. It has the same switch, disabled-user check
     * and return values as enqAccountAuditClient. In addition, validations are reduced: they skip
     * localhost, are time-bucketed, and can be dropped per app. The message may also carry the
     * user's app-service ids under "zid".
     */
    public static boolean enqAccountAudit(String zaid, String zuidStr, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, long requestId, AccountsAuditConstants.AuditRequestType requestType, SignInParams params, AccountsAuditConstants.TicketType tokenType, long autoId, long signInTime) {

        if(!AccountsConfiguration.ENABLE_DFS_AUDIT.toBooleanValue()) {
            return false;
        }

        try {
            if (currentTimeMillis == 0 || currentTimeMillis == -1) {
                currentTimeMillis = System.currentTimeMillis();
            }

            // For VALIDATE, a localhost request is skipped as handled.
            if (AccountsConstants.AuditOperation.VALIDATE == operation) {
                if ("localhost".equals(ipAddress)) {
                    return true;
                }
                // VALIDATE timestamps are rounded down to a 10-second boundary, so repeated
                // validations within the same window carry the same time. For example, 123456789
                // becomes 123450000.
                currentTimeMillis = (currentTimeMillis / 10000) * 10000;
            }
            
            // When the reduce-load switch is on, VALIDATE events from apps whose id is in the
            // comma-separated config list are dropped but reported as true.
            if (AccountsConfiguration.MYSQL_AUDIT_REDUCELOAD.toBooleanValue() && operation == AccountsConstants.AuditOperation.VALIDATE && AccountsConfiguration.MYSQL_AUDIT_REDUCELOAD_APPS.checkCommaSpearatedList(Integer.toString(serviceid),false)) {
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
            JSONObject jObj = generateAuditJson(zaid, zuidStr, serviceName, serviceid, operation, ipAddress, ticket, userAgent, referrer, loginName, currentTimeMillis, params, requestId, requestType, tokenType, autoId, signInTime);
            // The app-service ids are looked up only when the switch is on, the service id
            // resolved to a name, and the operation is not SIGN_OUT_SCHEDULER. getAppServiceId
            // returns null on any lookup failure, and then "zid" is simply absent.
            if(AccountsConfiguration.ENABLE_SOID_AUDIT_TO_KAFKA.toBooleanValue() && serviceName != null && operation != AccountsConstants.AuditOperation.SIGN_OUT_SCHEDULER) {
                String appServiceId = getAppServiceId(serviceName, zuidStr);
                if(Util.isValidString(appServiceId)) {
                    jObj.put("zid", appServiceId);
                }
            }

            // The topic is chosen by operation: operations in AUDIT_SIGN_UP go to UserAuditSignUp,
            // VALIDATE to UserValidationAudit, and everything else to UserSignInAudit.
            AccountsInternalConst.KafkaTopicType kafkaTopicType;

            if(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_UP.contains(operation)) {
                kafkaTopicType = AccountsInternalConst.KafkaTopicType.UserAuditSignUp;
            }
            else if(operation == AccountsConstants.AuditOperation.VALIDATE) {
                kafkaTopicType = AccountsInternalConst.KafkaTopicType.UserValidationAudit;
            }
            else {
                kafkaTopicType = AccountsInternalConst.KafkaTopicType.UserSignInAudit;
            }
            // AuditType carries the chosen topic's enum name, so each message names its own topic.
            jObj.put("AuditType", kafkaTopicType.name());
            
            String msg = jObj.toString();
            sendMessage(kafkaTopicType, msg);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception :: ", e);
        }
        
        return true;

    }

    /**
     * Sends an API audit to the ApiAudit topic. Unlike enqAccountAudit, it neither checks
     * ENABLE_DFS_AUDIT nor uses generateAuditJson. It returns false only for disabled users or
     * accounts and true in every other case.
     */
    public static boolean enqApiAudit(String zaid, String zuidStr, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket, String servicesused, boolean isClientPortal) {
        // Only user agents longer than 250 characters are cut, and they are cut to their first
        // 249. For example, a 300-character agent becomes 249 characters, while one of 250 is kept
        // whole.
        if (userAgent != null && userAgent.length() > 250) {
            userAgent = userAgent.substring(0, 249);
        }

        try {
            // Here the disabled-user check runs before the timestamp defaulting and the localhost
            // check. A disabled user therefore returns false even for a localhost VALIDATE.
            if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
                }
                return false;
            }
            
            if (currentTimeMillis == 0 || currentTimeMillis == -1) {
                currentTimeMillis = System.currentTimeMillis();
            }
            
            // Same VALIDATE handling as enqAccountAudit: localhost is skipped and the time is
            // rounded down to 10 seconds.
            if (operation == AccountsConstants.AuditOperation.VALIDATE) {
                if ("localhost".equals(ipAddress)) {
                    return true;
                }
                currentTimeMillis = (currentTimeMillis / 10000) * 10000;
            }

            String serviceName = ProtoUtil.getServiceName(serviceid);
            JSONObject jObj = new JSONObject();
            jObj.put("Zaid", zaid);
            jObj.put("Zuid", zuidStr);
            jObj.put("AppName", serviceName);
            jObj.put("Operation", operation);
            jObj.put("IpAddress", ipAddress);
            // Unlike generateAuditJson, the token is passed through AuditHandler.digestTokenString
            // instead of being stored raw and hashed with MurmurHash.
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
     * Sends an OAuth API audit. Exceptions are not caught here, so a send failure reaches the
     * caller. Optional fields use -1 or null as not set, and a client-portal flag or a time-based
     * split setting picks among several OAuth topics.
     */
    public static void enqOAuthApiAudit(String zaid, String zid, String appName, String clientZid, int clientType, int operation, String ipAddress, String tokenDigest, String parentTokenDigest, String tokenAID, String threadId, String appClientId, String userAgent, long addedTime, boolean isclientportal, String zlHost, int idp, int vMode, String deviceId, String referrer, String appServiceID, String parentAppServiceID, int parentAppID, int orgType, int parentOrgType) throws Exception {

        JSONObject jObj = new JSONObject();
        // org.json drops a key whose value is null. So a null zid, app name and so on leaves the
        // key out rather than writing a JSON null.
        jObj.put("Zid", zid);
        jObj.put("AppName", appName);
        jObj.put("ClientZid", clientZid);
        jObj.put("Operation", operation);
        jObj.put("IpAddress", ipAddress);
        // The token is digested with AuditHandler.digestTokenString before storing. The parent
        // token, when present, is digested the same way.
        jObj.put("TokenDigest", AuditHandler.digestTokenString(tokenDigest));
        jObj.put("clientType", clientType);
        jObj.put("ThreadId", threadId);
        jObj.put("AppClientID", appClientId);
        jObj.put("UserAgent", userAgent);
        jObj.put("AuditedTime", addedTime);
        jObj.put("zlHost", zlHost);
        jObj.put("Referrer", referrer);

        if (zaid != null) {
            jObj.put("Zaid", zaid);
        }
        if (parentTokenDigest != null) {
            jObj.put("ParentTokenDigest", AuditHandler.digestTokenString(parentTokenDigest));
        }
        if (tokenAID != null) {
            jObj.put("TokenAID", tokenAID);
        }
        if (idp != -1) {
            jObj.put("IDP", idp);
        }
        // vMode is left out both for -1 and for 0.
        if (vMode != -1 && vMode != 0) {
            jObj.put("vMode", vMode);
        }
        if (deviceId != null) {
            jObj.put("DeviceId", deviceId);
        }

        // The app-service id list is added only outside client portal, for mobile app clients
        // (SSO_MOBILEAPP or MOBILE_APP), and only on refresh-token generation or on access-token
        // generation from a refresh token or a grant. All other OAuth operations skip the lookup.
        if(AccountsConfiguration.ENABLE_SOID_AUDIT_TO_KAFKA.toBooleanValue() && !isclientportal) {
            if(Util.isValidString(appName) && Util.isValidString(zid) && (clientType == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() || clientType == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType())
                    && (operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN.getAsInt() || operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_ACCESSTOK_REFRESH.getAsInt()
                        || operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_ACCESSTOK_GRANT.getAsInt()) ) {
                String appServiceId = getAppServiceId(appName,zid);

                if(Util.isValidString(appServiceId)) {
                    // The looked-up list goes under "AppServiceIds" (plural). It is kept apart
                    // from "AppServiceId", which the caller supplies below.
                    jObj.put("AppServiceIds", appServiceId);
                }
            }
        }
        // Always written. With a null argument, org.json leaves the key out.
        jObj.put("AppServiceId", appServiceID);
        jObj.put("ParentAppServiceId", parentAppServiceID);
        // AppId is derived from the app name through the internal Util.getServiceId, not passed
        // in.
        jObj.put("AppId", com.adventnet.iam.internal.Util.getServiceId(appName));
        
        if (parentAppID!=-1) {
            jObj.put("ParentAppId", parentAppID);
        }
        if (orgType!=-1) {
            jObj.put("SorgType", orgType);			
        }
        if (parentOrgType!=-1) {
            jObj.put("ParentSorgType", parentOrgType);
        }
        String msg = jObj.toString();
        // Client-portal audits always go to ClientOAuthAudit, and the split below applies only
        // outside client portal.
        if (isclientportal) {
        	sendMessage(AccountsInternalConst.KafkaTopicType.ClientOAuthAudit, msg);
        } else {
            AccountsInternalConst.KafkaTopicType ktt = AccountsInternalConst.KafkaTopicType.OAuthAudit;
            // "enable.oauthaudit.split" holds a time in milliseconds; the default -1 means never.
            // Once the current time is past that value, the topic is split by client category. For
            // example, a configured value of 1000 has the split active on every later call. Before
            // that time everything goes to OAuthAudit.
            long timestamp = (Long) AccountsConfiguration.getConfigurationTyped("enable.oauthaudit.split",-1l);
            if (timestamp != -1 && timestamp < System.currentTimeMillis())
            {
                AccountsConstants.OAuthClientCategory occ = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(clientType);
                // The four external categories share one topic pair. Within each category,
                // VALIADTE_ACCESS goes to the Validate topic and all other operations to the plain
                // one. Categories not listed keep OAuthAudit.
                if((occ == AccountsConstants.OAuthClientCategory.EXTERNAL || occ == AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE || occ == AccountsConstants.OAuthClientCategory.EXTERNAL_JS || occ == AccountsConstants.OAuthClientCategory.EXTERNAL_JS_DYNAMIC_URI))
                {
                    ktt = operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt() ? AccountsInternalConst.KafkaTopicType.ExternalOAuthAuditValidate : AccountsInternalConst.KafkaTopicType.ExternalOAuthAudit;
                }
                else if(occ == AccountsConstants.OAuthClientCategory.INTERNAL)
                {
                    ktt = operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt() ? AccountsInternalConst.KafkaTopicType.InternalOAuthAuditValidate : AccountsInternalConst.KafkaTopicType.InternalOAuthAudit;
                }
                else if(occ == AccountsConstants.OAuthClientCategory.MOBILE_APP)
                {
                    ktt = operation == AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS.getAsInt() ? AccountsInternalConst.KafkaTopicType.MobileOAuthAuditValidate : AccountsInternalConst.KafkaTopicType.MobileOAuthAudit;
                }
            }
            sendMessage(ktt, msg);
        }
    }



    /**
     * Sends a resource change audit. The topic is SystemResourceAudit when
     * InternalAuditUtil.isSystemResourceAudit accepts the REST URL, otherwise ResourceAudit. Only
     * ResourceAudit messages get ArmAutoId, Shard and Target fields. Exceptions reach the caller.
     */
    public static void enqResourceAudit(String zaid, String zuid, String appName, String requestId, String resourceType, String operation, String oldData, String newData, String restUrl, String tokenDigest, String appIp, String remoteIp, String userAgent, Long audited_time, String ownerZuid, String userIp, String threadId, String columns, String zaaid, String zsoid, String orgType, JSONArray parent, long autoId, String pageURL, String referrer, String agentServerRequestId, String ownerZaid) throws Exception{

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
        jObj.put("OwnerZaid", ownerZaid);
        jObj.put("IsClientPortal", ClientPortalUtil.isClientServer());
        // columns must be JSON array text; otherwise the JSONArray constructor throws and nothing
        // is sent.
        jObj.put("Fields", new JSONArray(columns));
        jObj.put("Zaaid", zaaid);
        jObj.put("Zsoid", zsoid);
        jObj.put("OrgType", orgType);

        if (IAMUtil.isValid(parent)) {
        	jObj.put("Parent", parent);
        }
        // Must run before the shard calculation below, which reads "RequestInfo" back with
        // getJSONObject.
        addRequestAuditInfo(jObj);

		AccountsInternalConst.KafkaTopicType kType = AccountsInternalConst.KafkaTopicType.ResourceAudit;
		if (InternalAuditUtil.isSystemResourceAudit(restUrl)) {
			kType = AccountsInternalConst.KafkaTopicType.SystemResourceAudit;
		}
        // True only when the REST URL did not mark this as a system resource audit.
        if (kType.name().equalsIgnoreCase(AccountsInternalConst.KafkaTopicType.ResourceAudit.name())) {
			//Add Target related info
			if (autoId == -1) {
				// -1 asks for a new id from the RESOURCEAUDIT_AUTO_ID sequence; other values are
				// reused as given.
				autoId = InternalAuditUtil.getNextAutoId("IAMArmResourceAudit.RESOURCEAUDIT_AUTO_ID");
			}
			jObj.put("ArmAutoId", autoId);
			// getJSONObject throws when the calling thread had no RequestAuditInfo, so a
			// ResourceAudit needs that thread-local set.
			JSONObject infoJSON = jObj.getJSONObject("RequestInfo");
			// The shard is OwnerZaid when the request came through a parent app service or its
			// SorgType is an app-account type. Otherwise it is the request's AppServiceID when
			// present, else OwnerZaid. For example, with no ParentAppServiceID, a non-app-account
			// SorgType and AppServiceID s1, Shard is s1. A non-numeric SorgType makes
			// Integer.valueOf throw.
			String shardID = ((IAMUtil.isValid(infoJSON.optString("ParentAppServiceID")) || ((IAMUtil.isValid(infoJSON.opt("SorgType"))) && AccountsConstants.OrgType.isAppAccountType(Integer.valueOf(infoJSON.optString("SorgType"))))) ? jObj.optString("OwnerZaid") : (IAMUtil.isValid(infoJSON.optString("AppServiceID")))? infoJSON.optString("AppServiceID") : jObj.optString("OwnerZaid"));
			jObj.put("Shard", shardID);
			// getTarget adds Target and AssociatedTarget to this same object and returns it.
			jObj = getTarget(jObj);    		
    	}
        // Flags are added after the routing, so both resource topics carry them.
        addAuditFlags(kType,jObj);
        sendMessage(kType, jObj.toString());

    }
    
    /**
     * Works out which resource a REST URL acted on and adds it as "Target", plus
     * "AssociatedTarget" for sub-resources. The URL is mapped with the internal Util.getRestUri
     * and parsed by Accounts.getInstance; resource metadata then gives the parent type. On an
     * empty URI, an unparsed URI or unknown metadata the message is returned unchanged. Exceptions
     * are logged, and any Target already added stays.
     */
    private static JSONObject getTarget(JSONObject jObj) {
    	// optString returns "" for a missing RestUrl, which the isValid check below then treats as
    	// absent.
    	String restUri = (String) jObj.optString("RestUrl");
		restUri = com.adventnet.iam.internal.Util.getRestUri(restUri);
		try {
			if (!IAMUtil.isValid(restUri)) {
				return jObj;
			}
			URI uri = Accounts.getInstance(restUri);
			if (uri == null) {
				return jObj;
			}
			String ownerZuid = jObj.optString("OwnerZuid");
			// Add Target Entry to JSON
			String resourceType = uri.getResourceType().toLowerCase();
			// The resource type is lower-cased once and used both for the metadata lookup and as
			// the identifier key in the URI and the map.
			String resIdentifier = uri.getIdentifier(resourceType);
			Map<String, String> identifierMap = new HashMap<>();
			ResourceProto.ResourceMetaData resource = ResourceMetaDataUtil.getInstance(resourceType);
			if(!IAMUtil.isValid(resource)) {
				return jObj;
			}
			boolean isRootResource = ResourceMetaDataUtil.isRootResource(resourceType);
			// A root resource is its own Target and gets no AssociatedTarget.
			if (isRootResource) {
				identifierMap.put(resourceType, resIdentifier);
				jObj.put("Target", createTargetJson(resourceType, ownerZuid, identifierMap));
				return jObj;
			}
			// For a sub-resource the Target is its parent. For a URI like parent/p1/child/c1,
			// Target is parent p1 and AssociatedTarget is child c1 with "parent" set to p1.
			String targetType = ((String) resource.getParentResourceName()).toLowerCase();
			String targetIdentifier = (String) uri.getIdentifier(targetType);

			resource = ResourceMetaDataUtil.getInstance(targetType);
			identifierMap.put(targetType, targetIdentifier);

			// When the parent is not itself a root, the grandparent's identifier is stored under
			// "parent" for the primary info lookup. Only one extra level is recorded.
			if (!ResourceMetaDataUtil.isRootResource(targetType)) {
				String parentType = ((String) resource.getParentResourceName()).toLowerCase();
				String parentIdentifier = (String) uri.getIdentifier(parentType);
				identifierMap.put("parent", parentIdentifier);
			}
			jObj.put("Target", createTargetJson(targetType, ownerZuid, identifierMap));

			// Add Associated Entry to JSON
			identifierMap = new HashMap<>();
			// A fresh map keeps the Target's entries out of the associated entry. Here "parent" is
			// the direct parent's identifier.
			identifierMap.put(resourceType, resIdentifier);
			identifierMap.put("parent", targetIdentifier);
			jObj.put("AssociatedTarget", createTargetJson(resourceType, ownerZuid, identifierMap));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while get target for rest url : " + restUri, e);
		}
		return jObj;
    }
    
	/**
	 * UNIQUE_ID is the map entry under the type itself, so the map must hold a key equal to type.
	 * PRIMARY_INFO gets the whole map, including any "parent" entry, from
	 * AuditUtil.getPrimaryInfo.
	 */
	private static JSONObject createTargetJson(String type, String ownerZuid,Map<String, String> identifierMap) {
		JSONObject json = new JSONObject();
		json.put("TYPE", type);
		json.put("UNIQUE_ID", identifierMap.get(type));
		json.put("PRIMARY_INFO", AuditUtil.getPrimaryInfo(type, identifierMap, ownerZuid));
		return json;
	}


    /**
     * Sends a service membership audit to UserZaaidZsoidAudit. Every key of serviceInfo is copied
     * lower-cased after the fixed fields. A serviceInfo key such as "Operation" therefore
     * overwrites "operation", and two keys differing only in case leave the later one.
     */
    public static void enqUserServiceAudit(String resourceType, String operation, long auditedTime, JSONObject serviceInfo) throws Exception {
    	JSONObject auditJSON = new JSONObject();
    	auditJSON.put("resource", resourceType);
    	auditJSON.put("operation", operation);
    	auditJSON.put("auditedtime", auditedTime);
    	serviceInfo.keySet().stream().forEach(key -> {
    		auditJSON.put(key.toLowerCase(), serviceInfo.get(key));
    	});
    	// zidtype is read only for serviceorgmember and serviceorgsubservice, because && stops
    	// first. For those two types a missing zidtype makes getInt throw. isexternal is 1 only
    	// when that type is an app-account type; every other case gets 0.
    	if( (resourceType.equals("serviceorgmember") || resourceType.equals("serviceorgsubservice")) && AccountsConstants.OrgType.isAppAccountType( serviceInfo.getInt("zidtype")) ){
    		auditJSON.put("isexternal", 1);
    	}else{
    		auditJSON.put("isexternal", 0);
    	}
    	String message = auditJSON.toString();
    	sendMessage(AccountsInternalConst.KafkaTopicType.UserZaaidZsoidAudit, message);
    }
    
    /**
     * The zuid argument is written under "Zid", next to a separate "ZidType".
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
     * Sends a transactional mail audit to TransMailAudit. AuditedTime is always the current time.
     * Cc and Bcc are added only when IAMUtil.isValid accepts them.
     */
    public static void enqTransMailAudit(String messageID, int errorCode, String email, String currentuserzuid, String mType, String from, String projName, String oldMessageID, String cc, String bcc, String appName, String ipAddress, boolean isClientPortal, String zaid) throws Exception {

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
        jObj.put("IsClientPortal", isClientPortal);
        jObj.put("Zaid",  zaid);

        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.TransMailAudit, msg);
    }

    /**
     * Same shape as enqTransMailAudit without message ids or zaid, sent to MailContentSPAMAudit.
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
        jObj.put("IsClientPortal", isClientPortal);

        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.MailContentSPAMAudit, msg);
    }
    
    /**
     * Shares the TransMailAudit topic with enqTransMailAudit, marked by TransmailType 0 and the
     * failure count and status fields. AuditedTime is the current time at send.
     */
    public static void enqTransMailFailedAudit(String zaid, String type, int sendBy, String appName, String email, int failCount, int status, String data, String language, long auditedTime, boolean isClientPortal) throws Exception {

        // The email argument fills both "SendBy" and "Email".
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
     * This and the next four methods all write to OrgAudit. The integer OperationType from opType
     * and the id keys present (ZSoid or Zaaid) are what set the messages apart. Here
     * IsClientPortal is fixed to false.
     */
    public static void enqSOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType,String orgID,Integer orgType, String userZuid, Integer userStatus, Integer userRole, boolean isActive,  Long userCreatedtime, Long orgSize, Long activeOrgSize,String zuid) throws Exception {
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
     * App-account member counterpart of enqSOrgMemberAudit. UserRole is a string and IsActive an
     * Integer here, and the client-portal flag comes from the caller.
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


    public static void enqSOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType,String orgID,Integer orgType, int status, Long orgCreatedtime, Long orgSize, Long activeOrgSize,String zuid) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("OperationType", opType.getOpTypeAsInt());
        jObj.put("ZSoid", orgID);
        jObj.put("OrgType", orgType);
        jObj.put("status", status);
        // IsActive is derived: true only for status 1, and the raw status is kept beside it.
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
	 * App-account counterpart of enqSOrgAudit. IsActive is passed in rather than derived from a
	 * status.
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
     * Sends an org close audit to OrgAudit. Unlike the other OrgAudit methods it adds the thread's
     * request info and audit flags. OrgType is left out when it is -1.
     */
    public static void enqAccountOrgCloseAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation opType,String zaid,long orgCreatedtime,String appName,JSONArray identifierArray, boolean isClientPortal, int orgType, String zaaid, String zsoid) throws Exception {

        JSONObject jObj = new JSONObject();
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("OperationType", opType.getOpTypeAsInt());
        jObj.put("Zaid", zaid);
        jObj.put("CreatedTime", orgCreatedtime);
        jObj.put("AppName", appName);
        jObj.put("OrgInfo", identifierArray);
        jObj.put("IsClientPortal", isClientPortal);
        if (orgType != -1) {
			jObj.put("OrgType", orgType);
		}
        jObj.put("Zaaid", zaaid);
        jObj.put("ZSoid", zsoid);
        addRequestAuditInfo(jObj);
        addAuditFlags(AccountsInternalConst.KafkaTopicType.OrgAudit, jObj);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.OrgAudit, msg);
    }

    /**
     * Sends a mail-client password check to MailClientAudit. "" + zuid turns a null zuid into the
     * text "null", so the key is always present.
     */
    public static void enqMailClientPasswordVerifiedAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) throws Exception {

        JSONObject jObj = new JSONObject();
        jObj.put("Zuid", "" + zuid);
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
     * Failure counterpart of enqMailClientPasswordVerifiedAudit with request type, error code,
     * validity and hashed password, sent to MailClientFailedAudit.
     */
    public static void enqMailClientFailureAudit(String zaid, String zuid, String emailId, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type, String hashedPassword) throws Exception {

        JSONObject jObj = new JSONObject();
        jObj.put("Zuid", "" + zuid);
        jObj.put("Zaid", zaid);
        jObj.put("EmailID", emailId);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("IpAddress", ipAddress);
        jObj.put("ServiceName", serviceName);
        jObj.put("UserAgent", userAgent);
        jObj.put("RequestType", requestType);
        jObj.put("ErrorCode", errorCode);
        jObj.put("ValidityTime", validityTime);
        jObj.put("HashedPassword", hashedPassword);
        jObj.put("Type", type);

        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.MailClientFailedAudit, msg);
    }

    /**
     * Sends a RADIUS authentication audit to RadiusAuthAudit. It builds its own RequestInfo from
     * the arguments and the thread's RequestAuditInfo instead of calling addRequestAuditInfo. The
     * thread-local must be set: a null one throws outside the try, so nothing is sent. Send
     * failures are only logged at FINE, which is why no exception is declared.
     */
    public static void enqRadiusAuthAudit(int orgType, String zaid, String zaaid,String zuid, String emailId, long auditedTime,String radiusClientIp,String macAddress ,String ssid, String callingStationId, int statusCode, String hashedPassword, int auditFrom, JSONArray radiusAuditAttribues) {
        JSONObject jObj = new JSONObject();
        jObj.put("Email", emailId);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("CalledStationAddress", macAddress);
        jObj.put("CalledStationSSID", ssid);
        jObj.put("CallingStationId", callingStationId);
        jObj.put("Code", statusCode);
        jObj.put("AuditFrom", auditFrom);
        jObj.put("RadiusAttributes", radiusAuditAttribues);


        RequestAuditInfo info = RequestAuditInfo.getThreadLocal();
        JSONObject reqInfoJson = new JSONObject();
        // The RADIUS client IP, hashed password and ids come from the arguments. The request and
        // thread details below come from the thread-local.
        reqInfoJson.put("IpAddress", radiusClientIp); 
        reqInfoJson.put("TokenDigest", hashedPassword); 
        reqInfoJson.put("Zaid", zaid); 
        reqInfoJson.put("Zuid", zuid); 
        reqInfoJson.put("AppServiceID", zaaid); 
        reqInfoJson.put("SorgType", orgType); 
        reqInfoJson.put("RequestID", info.getRequestID()); 
        reqInfoJson.put("ThreadName", info.getThreadName()); 
        reqInfoJson.put("ServerIp", info.getServerIP()); 
        reqInfoJson.put("ThreadID", info.getThreadID()); 
        reqInfoJson.put("RemoteIpAddress", info.getRemoteIPAddress()); 
        reqInfoJson.put("RemoteRequestID", info.getRemoteRequestID()); 
        reqInfoJson.put("AppId", info.getAppID()); 

      jObj.put("RequestInfo", reqInfoJson);

        String msg = jObj.toString();
        try {
            LOGGER.log(Level.SEVERE, "!!!Audit temporaryly logged for af build {0} ", new Object[]{msg});
            sendMessage(AccountsInternalConst.KafkaTopicType.RadiusAuthAudit, msg);
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "!!!Exception while sending kafka message {0} ", new Object[]{msg});
        }
    }
    /**
     * Client-portal variant of the password-verified audit, sent to ClientMailClientAudit. It
     * carries the thread's request info and no IP, service or user agent.
     */
    public static void enqClientMailClientPasswordVerifiedAudit(String zaid, String zuid, String emailId, long auditedTime, int type) throws Exception {

        JSONObject jObj = new JSONObject();
        jObj.put("Zuid", zuid);
        jObj.put("Zaid", zaid);
        jObj.put("EmailID", emailId);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("Type", type);
        addRequestAuditInfo(jObj);

        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.ClientMailClientAudit, msg);
    }

    /**
     * Sends an account close audit to AccountCloseAudit with request info and audit flags.
     * Optional fields are added only when IAMUtil.isValid accepts them.
     */
    public static void enqAccountCloseAudit(String zaid, long zuid, String services, String comments, String emailId, String reason, long registeredTime, long currentTimeMillis, String referrer, String registeredIPAddress, String localeInfo, String firstName, String lastName, boolean isClientPortal, JSONArray identifierArray, JSONArray accountArray, int operation) throws Exception {

        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("UsedServices", services);
        jObj.put("Comments", comments);
        // "Identifier" holds the masked form of the email from ArmPIIMasking for the
        // AccountCloseAudit storage and field "UserName". The email itself still goes under
        // "UserName".
        String emailHash = InternalAuditUtil.ArmPIIMasking.getHashedValue(InternalAuditUtil.AuditStorage.AccountCloseAudit, emailId, "UserName");	            	
        jObj.put("Identifier", emailHash);
        jObj.put("UserName", emailId);
        jObj.put("Reason", reason);
        jObj.put("RegisteredTime", registeredTime);
        jObj.put("AuditedTime", currentTimeMillis);
        jObj.put("IsClientPortal", isClientPortal);

        if (IAMUtil.isValid(identifierArray)){
            jObj.put("UserInfo", identifierArray);
        }
        if (IAMUtil.isValid(accountArray)){
            jObj.put("AccountType", accountArray);
        }
        if (IAMUtil.isValid(referrer)){
            jObj.put("Referrer", referrer);
        }
        if (IAMUtil.isValid(registeredIPAddress)){
            jObj.put("RegisteredIPAddress", registeredIPAddress);
        }
        if (IAMUtil.isValid(localeInfo)){
            jObj.put("LocaleInfo", localeInfo);
        }
        if (IAMUtil.isValid(firstName)){
            jObj.put("FirstName", firstName);
        }
        if (IAMUtil.isValid(lastName)){
            jObj.put("LastName", lastName);
        }
        jObj.put("Operation", operation);
        addRequestAuditInfo(jObj);
        addAuditFlags(AccountsInternalConst.KafkaTopicType.AccountCloseAudit, jObj);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.AccountCloseAudit, msg);
    }

    /**
     * Sends a failed sign-in to SignInFailedAudit. Exceptions reach the caller.
     */
    public static void enqSignInFailedAudit(String loginName, String zuid, String zaid, String ipAddress, String servicename, String referrer, String userAgent, Long createdTime, int errorCode, String signinTrackCookie, int requestType, String clientId, boolean isClientPortal, AccountsConstants.IdentityProvider idp, String invalidInput, AccountsConstants.SignInPrimaryModes inputType) throws Exception {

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
        jObj.put("ClientId", clientId);
        // IDP is the provider's db value; a null provider becomes null, which org.json drops.
        jObj.put("IDP", idp != null ? idp.dbValue()  : null);
        jObj.put("IsClientPortal", isClientPortal);
        
        // The invalid input is stored only for password sign-ins, as HashedPassword. For other
        // primary modes it is dropped.
        if(IAMUtil.isValid(invalidInput) && AccountsConstants.SignInPrimaryModes.PASSWORD == inputType) {
            jObj.put("HashedPassword", invalidInput);
        }
        
        // Same optional "zid" lookup as enqAccountAudit. It needs both a service name and a zuid,
        // and a null result leaves the key out.
        if(AccountsConfiguration.ENABLE_SOID_AUDIT_TO_KAFKA.toBooleanValue()) {
            if(IAMUtil.isValid(servicename)&&IAMUtil.isValid(zuid)) {
                String appServiceId = getAppServiceId(servicename, zuid);
                if(Util.isValidString(appServiceId)) {
                    jObj.put("zid", appServiceId);
                }
            }
        }

        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.SignInFailedAudit, msg);
    }
    
    /**
     * Sends a failed sign-up to SignUpFailedAudit. Type, Mode and Idp use -1 as not set.
     */
    public static void enqSignUpFailedAudit(int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int type, int mode, int idp, String errorCode, String identifier, boolean isClientPortal) throws Exception {

        JSONObject jObj = new JSONObject();
        jObj.put("AppId", appId);
        jObj.put("RequestId", requestId);
        jObj.put("IpAddress", ipAddress);
        jObj.put("UserAgent", userAgent);
        // "TokenDigest" here holds the MurmurHash value used as TokenHash elsewhere, not a digest
        // string.
        if(IAMUtil.isValid(token))
        jObj.put("TokenDigest", Math.abs(MurmurHash.hash64A(token.getBytes(), 0)));
        jObj.put("AuditedTime", auditedTime);
        if(type != -1) jObj.put("Type", type);
        if(mode != -1) jObj.put("Mode", mode);
        if(idp != -1) jObj.put("Idp", idp);
        jObj.put("ErrorCode", errorCode);
        jObj.put("Identifier", identifier);
        jObj.put("IsClientPortal", isClientPortal);


        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.SignUpFailedAudit, msg);
    }

    /**
     * Records an account update URL and status in AccountUpdateAudit.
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
     * Sends an SMS audit to ZAIDSMSAudit with the caller's timestamp.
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
     * Records a failed CRM or campaign sync to CampaignCRMSynFailedAudit. The two boolean flags
     * show which side threw.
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
     * Sends an org creation notice to CRMOrgCreationNotification. SigninMode is the current
     * ticket's primary sign-in mode. It stays -1 when the current user is not a Ticket, the ticket
     * or mode fails IAMUtil.isValid, or the lookup throws. That exception is only logged, so the
     * notice is still sent.
     */
    public static void enqCRMServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName,
                                                         String orgName, String orgId, String adminZuid,
                                                         JSONObject crmMarkData,String ipAddress) throws Exception {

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
            if (IAMUtil.getCurrentUser() instanceof Ticket) {
                Ticket ticket = ((Ticket) IAMUtil.getCurrentUser());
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
        LOGGER.log(Level.FINE, "crm push for {0}", new Object[]{jObj});
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }

    /**
     * Client-portal variant of enqCRMServiceCreationNotification. It also adds ClientPortalName
     * when one is given.
     */
    public static void enqCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType usecase, String parentServiceName, String serviceName,
                                                         String orgName, String orgId, String adminZuid,
                                                         JSONObject crmMarkData,String portalName,String ipAddress) throws Exception {
    	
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
			if(IAMUtil.getCurrentUser() instanceof Ticket){
				Ticket ticket = ((Ticket)IAMUtil.getCurrentUser());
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
    	LOGGER.log(Level.FINE, "crm push for {0}", new Object[] { jObj });
    	sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }
    
    /**
     * Sends a service close notice to the shared CRMOrgCreationNotification topic. UseCase tells
     * it apart from creation.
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
     * User-level close notice. It has no org id, so Zid is the fixed marker "Signup_Potential".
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
     * AuditedTime is moved forward by the per-service "crmpush.user.potential.delay" setting,
     * default "0". For example, a delay of "60000" stamps the current time plus 60000 ms. A
     * non-numeric setting makes Long.parseLong throw and nothing is sent.
     */
    public static void enqCRMUserSignupPotentialCreationNotification(AccountsConstants.CRMDataPushType usecase, String serviceName, String adminZuid,String ipAddress, int primarySigninMode) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", usecase.getType());
        jObj.put("ServiceName", serviceName);
        jObj.put("Zid", "Signup_Potential");
        jObj.put("AdminZuid", adminZuid);
        jObj.put("IP_address", ipAddress);
        String delayInMillis = AppConfiguration.getConfiguration(serviceName,"crmpush.user.potential.delay","0");
        long delay = Long.parseLong(delayInMillis);
        jObj.put("AuditedTime", System.currentTimeMillis()+delay);
        // The mode from Util.getPrimarySigninModeForCRMPush wins. The argument is used only when
        // that returns -1.
        int signinMode = Util.getPrimarySigninModeForCRMPush();
        if(signinMode == -1){
            signinMode = primarySigninMode;
        }
        jObj.put("SigninMode", signinMode);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
    }
    
    
    /**
     * Sends an org name and phone update to CRMOrgCreationNotification under UPDATE_ORG_INFO.
     */
    public static void enqOrgInfoUpdateNotification(String orgId, String serviceName, String orgName, String phoneNumber, String adminZuid,
                                                    String ipAddress) throws Exception {
        JSONObject jObj = new JSONObject();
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
     * Custom field updates for the CONTACTS module go to CRMUserStatusSyncNotification; all other
     * modules go to CRMOrgCreationNotification.
     */
    public static void enqCustomInfoUpdateNotification(String orgId, String serviceName, int moduleCode, JSONObject customFieldsVsData, String adminZuid,
                                                       String ipAddress) throws Exception {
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
        if(moduleCode == AccountsConstants.CRMASalesAccountModule.CONTACTS.dbValue()) {
            sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserStatusSyncNotification, msg);
        } else {
            sendMessage(AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification, msg);
        }
    }

    /**
     * CountryCode is added only when IAMUtil.isValid accepts it, and EmployeeCount only when not
     * -1. Sent to CRMUserSignupNotification.
     */
    public static void enqCRMSignupDataNotification(String zuid, String countryCode, String mobile, String markRef, int employeeCount, String remoteIp , String signupEdition, String zipIp) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.PUSH_SIGNUP_DATA.getType());
        jObj.put("Zuid", zuid);
        if(IAMUtil.isValid(countryCode)){
        jObj.put("CountryCode", countryCode);
        }
        jObj.put("Mobile", mobile);
        jObj.put("MarkRef", markRef);
        if (employeeCount != -1){
        jObj.put("EmployeeCount", employeeCount);
        }
        jObj.put("IpAddress", remoteIp);
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("signup_edition", signupEdition);
        jObj.put("zip_ip", zipIp);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserSignupNotification, msg);
    }
    
    /**
     * Map-based overload. Each entry is copied after UseCase, Zuid and IpAddress, so a map key
     * with one of those names replaces it. AuditedTime is set last and always wins.
     */
    public static void enqCRMSignupDataNotification(String zuid, String remoteIp, Map<String,String> signupDetails ) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.PUSH_SIGNUP_DATA.getType());
        jObj.put("Zuid", zuid);
        jObj.put("IpAddress", remoteIp);
        if (IAMUtil.isValid(signupDetails)) {
            for (String key : signupDetails.keySet()) {
                jObj.put(key, signupDetails.get(key));
            }
        }
        jObj.put("AuditedTime", System.currentTimeMillis());
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserSignupNotification, msg);
    }

    public static void enqCRMUserStatusUpdateNotification(String emailId, String[] unSubscribeEmailIds
                                                                , String status,String billingcountry ,JSONObject updateData)throws Exception{
        JSONObject jObj = new JSONObject();
        jObj.put("UseCase", AccountsConstants.CRMDataPushType.UPDATE_USER_STATUS.getType());
        jObj.put("Email", emailId);
        // org.json wraps the String array into a JSON array in the message.
        jObj.put("UnSubscribeEmailIds", unSubscribeEmailIds);
        jObj.put("Status", status);
        jObj.put("AuditedTime", System.currentTimeMillis());
        jObj.put("BillingCountry",billingcountry);
        if(IAMUtil.isValid(updateData)){
            jObj.put("UpdateData", updateData);
        }
        String msg = jObj.toString();
        // Only the exact string "true" routes to CRMUserStatusSyncNotification. Any other value,
        // including the default, goes to CRMUserSignupNotification.
        if("true".equals(AccountsConfiguration.getConfiguration("user.status.push.to.crm.sales.acccount.by.arm","false"))){
            sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserStatusSyncNotification, msg);
        } else {
            sendMessage(AccountsInternalConst.KafkaTopicType.CRMUserSignupNotification, msg);
        }
    }
    
    
    /**
     * Adds the use case and current time to the caller's own object and sends it to the topic
     * picked by CRMPushUtil.getTopicType. An invalid object, use case or topic sends nothing and
     * reports nothing.
     */
    public static void enqCRMPushData(AccountsConstants.CRMDataPushType useCase , JSONObject crmPushData) throws Exception {
        if( IAMUtil.isValid(crmPushData) && IAMUtil.isValid(useCase)){
            crmPushData.put(AccountsInternalConst.CRMPushDataKey.USECASE.getKey(), useCase.getType());
            crmPushData.put(AccountsInternalConst.CRMPushDataKey.AUDITED_TIME.getKey(), System.currentTimeMillis());
            AccountsInternalConst.KafkaTopicType topicType = CRMPushUtil.getTopicType(useCase,crmPushData);
            if(IAMUtil.isValid(topicType)){
                sendMessage(topicType, crmPushData.toString());
            }
        }
    }
    /**
     * Sends a feature usage record to FeatureStatisticsAudit. The int values use -1 as not set,
     * and TokenDigest holds the MurmurHash of the token.
     */
    public static void enqFeatureStatisticsAudit(String zaid, String zuid, int feature, int appId, String requestId, String ipAddress, String userAgent, String token, long auditedTime, int indexedIntValue1,
            int indexedIntValue2, int indexedIntValue3, String indexedStringValue1, String unindexedStringValue2, boolean isClientPortal)
            throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("Feature", feature);
        jObj.put("AppId", appId);
        jObj.put("RequestId", requestId);
        jObj.put("IpAddress", ipAddress);
        jObj.put("UserAgent", userAgent);
        if(IAMUtil.isValid(token))
        jObj.put("TokenDigest", Math.abs(MurmurHash.hash64A(token.getBytes(), 0)));
        jObj.put("AuditedTime", auditedTime);
        if(indexedIntValue1 != -1) jObj.put("IntValue1", indexedIntValue1);
        if(indexedIntValue2 != -1) jObj.put("IntValue2", indexedIntValue2);
        if(indexedIntValue3 != -1) jObj.put("IntValue3", indexedIntValue3);
        jObj.put("StringValue1", indexedStringValue1);
        jObj.put("StringValue2", unindexedStringValue2);
        jObj.put("IsClientPortal", isClientPortal);
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.FeatureStatisticsAudit, msg);
    }
    
    /**
     * Sends an app-service validation to UserAppServiceAudit with AuditType "UserAudit". It is
     * skipped, with only a FINE log, when the user or account is disabled or the app id is in the
     * reduce-load list while that switch is on. Exceptions in the send path reach the caller.
     */
    public static void enqUserAppServiceOrgAudit(String zaid, String zuid,String rawADTMask,AccountsAuditConstants.TicketType tokenType,String remoteIp,String userIpAddress,String userAgent,String pageURL,String referer,
			long auditedTime, String appServiceID, int sOrgType, String parentAppServiceID, int parentSorgType, int serviceAppId,  String agentServerIp, String agentRequestId, String receivingServerIp, String receivingRequestId,boolean isSuspicious,String mdmToken) throws Exception {
		
    	userAgent = AgentAuditUpdater.trimURLForAudit(userAgent);
    	if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuid) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)
                || (AccountsConfiguration.AUDIT_APPSERVICE_REDUCE_LOAD.toBooleanValue() && (AccountsConfiguration.AUDIT_APPSERVICE_REDUCE_LOAD_APPS.checkCommaSpearatedList(String.valueOf(serviceAppId), false)))) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuid});
            }
	    }else{
			// Any non-positive time, not just 0 or -1, is replaced with the current time.
			if(auditedTime <= 0 ){
				auditedTime = System.currentTimeMillis();
			}
	        int operationId = AccountsConstants.AuditOperation.APP_SERVICE_VALIDATE.operationId();    
	        JSONObject jObj = new JSONObject();
	        jObj.put("Zaid", zaid);
	        jObj.put("Zuid", zuid);
	        jObj.put("TokenDigest", rawADTMask);
	        // tokenType must be non-null, since getType() is called on it without a check.
	        jObj.put("TicketType", tokenType.getType());
	        jObj.put("RemoteIpAddress", remoteIp);
	        jObj.put("IpAddress", userIpAddress);
	        jObj.put("UserAgent",  userAgent);
	        jObj.put("AuditedTime", auditedTime);
	        jObj.put("PageURL", pageURL);
	        jObj.put("Referer", referer);
	        jObj.put("OperationId", operationId);
	        if(appServiceID !=null) jObj.put("AppServiceID", appServiceID);
	        if(sOrgType !=-1) jObj.put("SorgType", sOrgType);
	        if(parentAppServiceID !=null) jObj.put("ParentAppServiceID", parentAppServiceID);
	        if(parentSorgType !=-1) jObj.put("ParentSorgType", parentSorgType);
	        jObj.put("AppId", serviceAppId);
	        jObj.put("AgentServerIp", agentServerIp);
	        jObj.put("AgentServerReqID", agentRequestId);
	        jObj.put("AuditServerIp", receivingServerIp);
	        jObj.put("AuditRequestID", receivingRequestId);
	        jObj.put("MDMToken", mdmToken);
	        jObj.put("AuditType", "UserAudit");
	        String msg = jObj.toString();
	        sendMessage(AccountsInternalConst.KafkaTopicType.UserAppServiceAudit, msg);
	    }
	        
    }

    /**
     * Returns a comma-separated list of the user's ids for a service, or null. A service with
     * "appaccount.enabled" set gives the user's app account ids of the service's app-account type.
     * Without that setting, on a non-client server with "soid.service" set, it gives the user's
     * service org ids. For example, app accounts 11 and 22 give "11,22". zuidStr must parse as a
     * long, and any failure is logged and gives null.
     */
    public static String getAppServiceId(String serviceName, String zuidStr) {
        try {
            AppResourceProto.App.Configuration isAppAccountEnabled = AppConfiguration.getInstance(serviceName).getConfiguration("appaccount.enabled");

            if(isAppAccountEnabled==null) {
                // Client servers never return service org ids. Without "appaccount.enabled" they
                // always get null.
                if(!ClientPortalUtil.isClientServer()) {

                    AppResourceProto.App.Configuration soidservice = AppConfiguration.getInstance(serviceName).getConfiguration("soid.service");
                    //for services configured as soid services
                    if (soidservice != null) {
                        int sot = IAMUtil.getServiceOrgType(serviceName);
                        // -1 means the service has no service org type, so there is nothing to
                        // list and the result is null.
                        if(sot != -1){
                            List<ServiceOrg> serviceOrgList = com.adventnet.iam.internal.Util.serviceOrgAPI.getAllServiceOrgs(sot, Long.parseLong(zuidStr));
                            if(serviceOrgList != null){
                                StringBuffer soidList = new StringBuffer();
                                for(ServiceOrg s : serviceOrgList) {
                                    soidList.append(s.getZSOID()).append(",");
                                }
                                // Drops the trailing separator, for example "11,22," becomes
                                // "11,22".
                                soidList.setLength(soidList.length() - 1); // remove last comma
                                if(LOGGER.isLoggable(java.util.logging.Level.FINE)){
                                    LOGGER.log(java.util.logging.Level.FINE,"@@@SOIDLIST ServiceName :: {0} Service Org List :: {1}",new Object[]{serviceName,soidList.toString()});
                                }
                                return soidList.toString();
                            }
                        }
                        return null;
                    }
                }
                return null;
            }
            int type = -1;
            try {
                // The app-account type comes from the service name. It is kept outside the inner
                // try so the warning can log it.
                type = IAMUtil.getAppAccountTypeByServiceName(serviceName);
                List<AppAccount> appaccountList = com.adventnet.iam.internal.Util.appAccountVOAPI.getAllAppAccounts(type, Long.parseLong(zuidStr));
                if(appaccountList == null) {
                    return null;
                }
                StringBuffer zaaidList = new StringBuffer();
                for(AppAccount a : appaccountList) {
                    zaaidList.append(a.getZaaid()).append(",");
                }
                // Same trailing-separator removal as for the service org list.
                zaaidList.setLength(zaaidList.length() - 1); // remove last comma
                if(LOGGER.isLoggable(java.util.logging.Level.FINE)){
                    LOGGER.log(java.util.logging.Level.FINE,"@@@ZAAIDLIST ServiceName :: {0} ZAAID List :: {1}",new Object[]{serviceName,zaaidList.toString()});
                }
                return zaaidList.toString();
            }
            catch(Exception e) {
                // Only the type and service name are logged here, not the exception. The method
                // then falls through to return null.
                LOGGER.log(Level.WARNING,"Exception during getAllAppAccountsForService Type={0} Service={1}", new Object[] {type,serviceName});
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding soid to kafka :: ", e);
        }
        return null;
    }


    /**
     * Sends a zuid and ACS token pair to ACSTokenAudit.
     */
    public static void enqACSTokenAudit(String zuid, String acsToken) throws Exception {
        JSONObject jObj = new JSONObject();
        jObj.put("Zuid", zuid);
        jObj.put("ACSToken", acsToken);
        
        String msg = jObj.toString();
        sendMessage(AccountsInternalConst.KafkaTopicType.ACSTokenAudit, msg);
    }
    
    /**
     * Sends a successful re-authentication to ReAuthSuccessAudit. The factor fills SPMode for
     * primary re-auth or SSMode for MFA re-auth, plus the device preference when it is a
     * DeviceAuthFactor. A null factor or any other auth type adds no mode. TokenHash is computed
     * from tokenDigest as in generateAuditJson.
     */
    public static void enqReauthSuccessAudit(
    		String zaid, String zuid, int serviceId, 
    		String serviceUrl, String actionId, String ipAddress, String tokenDigest, String userAgent, String referrer, 
    		long auditedTime, long reqId, AuthFactor factor, 
    		AccountsInternalConst.AuthType type, AccountsConstants.IdentityProvider idp, boolean isClientPortal, 
    		boolean isCrossDCSmartSigninReauth, boolean isSilentReauth
    	) throws Exception {
    		
        JSONObject jObj = new JSONObject();
        jObj.put("Zaid", zaid);
        jObj.put("Zuid", zuid);
        jObj.put("AppId", serviceId);
        // The action id string is written under "OperationId", where the other account audits put
        // a numeric operation id.
        jObj.put("OperationId", actionId);
        jObj.put("IpAddress", ipAddress);
        jObj.put("TokenDigest", tokenDigest);
        jObj.put("ServiceUrl", serviceUrl);
        if(IAMUtil.isValid(tokenDigest))
            jObj.put("TokenHash", Math.abs(MurmurHash.hash64A(tokenDigest.getBytes(), 0)));
        jObj.put("UserAgent", userAgent);
        jObj.put("Referrer", referrer);
        jObj.put("AuditedTime", auditedTime);
        jObj.put("RequestId", reqId);
        if (AccountsInternalConst.AuthType.primary == type && factor != null) {
        	jObj.put("SPMode", factor.getPrimarySigninMode().getPrimaryMode());
        	if (factor instanceof DeviceAuthFactor) {
        		jObj.put("SPModeDPref", ((DeviceAuthFactor) factor).getDevicePref());
        	}
        } else if (AccountsInternalConst.AuthType.mfa == type && factor != null) {
        	jObj.put("SSMode", factor.getMFASigninMode().dbValue());
        	if (factor instanceof DeviceAuthFactor) {
        		jObj.put("SSModeDPref", ((DeviceAuthFactor) factor).getDevicePref());
        	}
        }
        // A null identity provider gives null, which org.json leaves out.
        jObj.put("IDP", idp != null ? idp.dbValue() : null);
        jObj.put("IsSilentReauth", isSilentReauth);
        jObj.put("IsClientPortal", isClientPortal);
        jObj.put("IsCrossDCSmartSigninReauth", isCrossDCSmartSigninReauth);
        
        sendMessage(AccountsInternalConst.KafkaTopicType.ReAuthSuccessAudit, jObj.toString());
    	
    }

}
