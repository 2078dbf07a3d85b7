package com.zoho.resource;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Where the changes that the requests of the resources make are audited: the audit queue hands
 * each change to it, with the details of the request that made it (Args).
 */
public interface ResourceAuditTransferInterface {

	void audit(Args args, String zaid, String resourceType, Transferer.Method method, String appName, String restURL, boolean excludeNotification, String oldData, String newData, String columns, String zaaid, String zsoid, String orgType, JSONArray parent, String rootResourceType) throws ResourceException, JSONException;

	/**
	 * Whether a change of resourceType by method, in the account zaid, is audited.
	 */
	boolean isAuditable(String zaid, String resourceType, Transferer.Method method);

	/**
	 * Runs on the audit queue's thread before each audit.
	 */
	void auditQueuePreHook();

	/**
	 * Runs on the audit queue's thread after each audit.
	 */
	void auditQueuePostHook();

	/**
	 * The ids {zuid, zaid} of the user that the request acts for, when the request itself names
	 * none; null otherwise.
	 */
	String[] getCurrentUserZuidAndZaid(HttpServletRequest req);

	/**
	 * The details of the request that made a change, taken on the request's thread.
	 */
	class Args {
		private final Long zuid;
		private final String requestId;
		private final String remoteAddr;
		private final String userAgent;
		private final String userIp;
		private final String authToken;
		private final String threadName;
		private final String auditXMLString;
		private final long autoId;
		private final long time;
		private final long auditedTime;

		public Args(Long zuid, String requestId, String remoteAddr, String userAgent, String userIp, String authToken, String threadName, String auditXMLString, long autoId, long time, long auditedTime) {
			this.zuid = zuid;
			this.requestId = requestId;
			this.remoteAddr = remoteAddr;
			this.userAgent = userAgent;
			this.userIp = userIp;
			this.authToken = authToken;
			this.threadName = threadName;
			this.auditXMLString = auditXMLString;
			this.autoId = autoId;
			this.time = time;
			this.auditedTime = auditedTime;
		}

		public Long getZuid() {
			return zuid;
		}

		public String getRequestId() {
			return requestId;
		}

		public String getRemoteAddr() {
			return remoteAddr;
		}

		public String getUserAgent() {
			return userAgent;
		}

		public String getUserIp() {
			return userIp;
		}

		public String getAuthToken() {
			return authToken;
		}

		public String getThreadName() {
			return threadName;
		}

		public String getAuditXMLString() {
			return auditXMLString;
		}

		/**
		 * The number of the change, in the order the changes were queued.
		 */
		public long getAutoId() {
			return autoId;
		}

		/**
		 * When the change was made.
		 */
		public long getTime() {
			return time;
		}

		/**
		 * When the change is to be audited as made; -1 for the time it was made.
		 */
		public long getAuditedTime() {
			return auditedTime;
		}
	}
}
