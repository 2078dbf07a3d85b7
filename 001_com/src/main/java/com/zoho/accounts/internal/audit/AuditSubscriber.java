/*
 * Sends security audit events, such as sign-in failures and suspicious logins, to each audit
 * destination switched on in configuration for that event. The static pushAudit overloads put
 * request and user details into one map. For each AuditServers constant enabled for the event,
 * they wrap that map in an AuditSubscriber task and submit it to the audit executor. When the
 * executor runs a task, runTask hands the event and map to that destination's AuditInterface
 * object. Every task submitted by one call shares the same map instance.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AuditSubscriber extends TaskRunnable {

	private static final Logger LOGGER = Logger.getLogger(AuditSubscriber.class.getName());
	private AuditServers auditServer;
	private AuditEvents auditEvent;
	private Map<String, Object> alertObj = new HashMap<>();

	AuditSubscriber(AuditServers auditServer, AuditEvents auditEvent, Map<String, Object> alertObject) {
		this.auditServer = auditServer;
		this.auditEvent = auditEvent;
		this.alertObj = alertObject;
	}

	public enum AuditServers {
		LOG(CriticalEventsLogSubscriber.class),
		MI(null),
		KAFKA(null),
		;

		public boolean isEnabled(AuditEvents auditEvent) {
			// The key is built from both lowercased names; for example, SignInFailure on LOG gives
			// "audit.signinfailure.log.enabled". Any value but the exact string "true" disables
			// the destination, including the "false" default used when the key is unset.
			return "true".equals(AccountsConfiguration.getConfiguration("audit." + auditEvent.name().toLowerCase() + "." + this.name().toLowerCase() + ".enabled", "false"));
		}

		AuditInterface auditSubscriberObj;

		/**
		 * Each constant creates its handler once, through the class's no-argument constructor. MI
		 * and KAFKA pass null, so their handler stays null, and a failed instantiation is only
		 * logged, which also leaves it null.
		 */
		AuditServers(Class<?> classObj) {
			try {
				if (classObj != null) {
					auditSubscriberObj = (AuditInterface) classObj.newInstance();
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while initialising AuditConst", e);
			}
		}

		public AuditInterface getAuditSubscriberObj() {
			return auditSubscriberObj;
		}
	}
	public enum AuditEvents {
		SignInFailure,
		TFAFailure,
		SuspiciousLogin,
		SuspiciousMailFetch,
		SigninAudit,
		SignOutAudit;
	}

	public static void pushAudit(String cause, HttpServletRequest req, User user, AuditEvents event, String loginID) {
		// Without a user nothing is pushed; when there is a user, req must be non-null.
		if (user != null) {
			pushAudit(cause, user.getZaid(), user.getZuid(), event, req.getRemoteAddr(), req.getHeader("User-Agent"), req.getHeader("Referer"), loginID, null);
		}
	}

	public static void pushAudit(String cause, String zaid, String zuid, AuditEvents event, String remoteIP, String userAgent, String referer, String loginId, String tokenDigest) {
		Map<String, Object> auditData = new HashMap<>();
		auditData.put("event", event.name());
		auditData.put("sub_event", cause);
		auditData.put("remote_ip", remoteIP);
		auditData.put("user_agent", userAgent);
		auditData.put("referer", referer);
		auditData.put("token_digest", tokenDigest);

		// These identifiers are added only when present, while the request fields above are stored
		// even when null.
		if(zuid != null) {
			auditData.put("zuid", zuid);
		}

		if(zaid != null) {
			auditData.put("zoid", zaid);
		}

		if(loginId != null) {
			auditData.put("loginID", loginId);
		}

		for (AuditServers auditServer : AuditServers.values()) {
			if (auditServer.isEnabled(event)) {
				// A failure to submit to one destination is logged and does not stop the remaining
				// destinations.
				try {
					AuditSubscriber alert = new AuditSubscriber(auditServer, event, auditData);
					TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(alert);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while pushing critical events ", e);
				}
			}
		}
	}

	public static void pushFailureAudit(String cause, HttpServletRequest req, User user, AuditEvents event, String loginID) {
		pushAudit(cause, req, user, event, loginID);
	}

	public static void pushSignInFailureAudit(String cause, HttpServletRequest req,String zaid, String zuid, AuditEvents event, String loginID) {
		// A null event is skipped here because pushAudit calls event.name().
		if(event != null){
			pushAudit(cause, zaid, zuid, event, req.getRemoteAddr(), req.getHeader("User-Agent"), req.getHeader("Referer"), loginID, null);
		}
	}

	public static void pushSuspiciousLoginAudit(String cause, HttpServletRequest req, User user, String loginID) {
		pushAudit(cause, req, user, AuditEvents.SuspiciousLogin, loginID);
	}

	public static void pushSuspiciousMailFetchAudit(String cause, User user, String remoteIP, String userAgent) {
		// The user must be non-null; the referer, login ID and token digest are left null.
		pushAudit(cause, user.getZaid(), user.getZuid(), AuditEvents.SuspiciousMailFetch, remoteIP, userAgent, null, null, null);
	}

	public void runTask() {
		// Called when the submitted task runs; it forwards the shared map unchanged to this
		// destination's handler.
		auditServer.getAuditSubscriberObj().pushAudit(auditEvent, alertObj);
	}
}
