package com.zoho.accounts.cache;

import com.adventnet.iam.AuditAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsAuditConstants.AuditRequestType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Audits what the agent caches validate without holding up the request: each audit is queued and
 * handed to the audit API on one background thread.
 */
public class AgentAuditUpdater {

	private static final Logger LOGGER = Logger.getLogger(AgentAuditUpdater.class.getName());

	/** Longest URL or user agent kept in an audit. */
	private static final int MAX_AUDIT_URL_LENGTH = 255;

	private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "AgentAuditUpdater"); //No I18N
		thread.setDaemon(true);
		return thread;
	});

	private interface Audit {
		void run(AuditAPI auditAPI) throws Exception;
	}

	private static void enQ(String name, Audit audit) {
		QUEUE.execute(() -> {
			try {
				audit.run(IAMProxy._getIAMInstance().getAuditAPI());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while auditing " + name, e); //No I18N
			}
		});
	}

	/**
	 * The URL (or user agent) cut to the length an audit keeps.
	 */
	public static String trimURLForAudit(String url) {
		return url != null && url.length() > MAX_AUDIT_URL_LENGTH ? url.substring(0, MAX_AUDIT_URL_LENGTH) : url;
	}

	private static long getServiceId(String serviceName) {
		Service service = serviceName == null ? null : IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
		return service == null ? -1 : service.getServiceId();
	}

	/**
	 * Audits the validation of a user's ticket for the service, from the host domain.
	 */
	public static void enqUserTicketValidate(Ticket ticket, String domain, String serviceName, String ipAddress, String userAgent, boolean isClientUser) {
		long validatedTime = System.currentTimeMillis();
		enQ("user ticket validation", auditAPI -> auditAPI.auditUserTicketValidate(ticket, trimURLForAudit(userAgent), ipAddress, validatedTime, serviceName, domain, domain, true, AuditRequestType.IS_AGENT)); //No I18N
	}

	/**
	 * Audits the validation of an ISC ticket of the scope by the service.
	 */
	public static void enqAuthTokenValidate(Ticket ticket, String serviceName, String ipAddress, String userAgent, String iscScope, boolean internal) {
		long validatedTime = System.currentTimeMillis();
		enQ("auth token validation", auditAPI -> auditAPI.auditAuthTokenValidate(ticket.getTicket(), serviceName, getServiceId(serviceName), ipAddress, trimURLForAudit(userAgent), validatedTime, iscScope, null, ticket.getZuid(), true, false)); //No I18N
	}

	/**
	 * Audits the validation of an OAuth token by the service.
	 */
	public static void enqOAuthTokenValidate(OAuthToken token, String serviceName, String ipAddress, String userAgent, boolean mfa) {
		long validatedTime = System.currentTimeMillis();
		enQ("oauth token validation", auditAPI -> auditAPI.auditAuthTokenValidate(token.getAuthToken(), serviceName, getServiceId(serviceName), ipAddress, trimURLForAudit(userAgent), validatedTime, null, null, token.getUserZID(), true, mfa)); //No I18N
	}

	/**
	 * Records when the ISC ticket was last used, so that the next validation within the interval
	 * does not record it again.
	 */
	public static void enQUpdateAuthISCTicketUsageTime(String iscTicket, String serviceName, String iscScope, boolean internal, String ipAddress, long accessedTime, String userAgent) {
		enQ("isc ticket usage", auditAPI -> MemCacheUtil.getCache(MemCacheConstants.TICKET).put(MemCacheConstants.getISCTicketLastAccessedTimeKey(iscTicket), String.valueOf(accessedTime))); //No I18N
	}

	/**
	 * Audits a password (or app password) verification of a mail client; response is "true" for
	 * a success, else the error code.
	 */
	public static void enQPasswordVerifyAudit(String emailId, User user, String serviceName, String ipAddress, long verifiedTime, long lastAuditedTime, String userAgent, String response, int counter, boolean isPwdAuth, boolean isInternalReq, String hashedPassword) {
		String auditType = isPwdAuth ? "password" : "app_password"; //No I18N
		enQ("password verification", auditAPI -> auditAPI.passwordVerifyAudit(user.getZuid(), ipAddress, trimURLForAudit(userAgent), serviceName, auditType, verifiedTime, response, Boolean.parseBoolean(response), IAMException.IAMErrorCode.U110.getErrorCode().equals(response))); //No I18N
	}

	/**
	 * Audits a RADIUS authentication of the user through the client at the IP address.
	 */
	public static void enQRadiusAuditint(int orgType, String zaid, String zaaid, String zuid, String emailId, long auditedTime, String radiusClientIp, String macAddress, String ssid, String callingStationId, int statusCode, String hashedPassword, int protocol, int auditFrom, JSONArray radiusAuditAttributes) {
		enQ("radius authentication", auditAPI -> auditAPI.doRadiusAuthAudit(orgType, zaid, zaaid, zuid, emailId, auditedTime, radiusClientIp, macAddress, ssid, callingStationId, statusCode, hashedPassword, auditFrom, radiusAuditAttributes)); //No I18N
	}
}
