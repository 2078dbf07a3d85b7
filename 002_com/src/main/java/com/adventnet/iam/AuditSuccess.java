package com.adventnet.iam;

import java.util.HashMap;

import com.zoho.resource.util.logs.LogsRequestThreadlocal;

/**
 * The audit of a user ticket that a service's agent validated for a request: when and how
 * (token type), for which user, service and app service, from which IPs and user agent, for which
 * page, and which agent and audit server handled it (IP and request id of each). The agent fills
 * it with addBasicAuditParams; the audit server adds itself with initAuditReceiveInServerInfo.
 */
public class AuditSuccess extends VO {

	private static final long serialVersionUID = 1L;

	private User user;
	private AppService appService;

	public AuditSuccess() {
		this.data = new HashMap<String, Object>();
	}

	public void addBasicAuditParams(long auditedTime, IAMUtil.TokenType tokenType, boolean iamRoleURL, User user, boolean suspicious, String remoteIpAddress, String userIpAddress, String userAgent, String pageURL, String referer, int serverAppID, AppService appService, boolean clientPortal, String agentIpAddress, String agentRequestID) {
		this.user = user;
		this.appService = appService;
		data.put("AUDITED_TIME", auditedTime); //No I18N
		data.put("TOKEN_TYPE", tokenType == null ? null : tokenType.name()); //No I18N
		data.put("IS_IAM_ROLE_URL", iamRoleURL); //No I18N
		data.put("IS_SUSPICIOUS", suspicious); //No I18N
		data.put("REMOTE_IP", remoteIpAddress); //No I18N
		data.put("USER_IP", userIpAddress); //No I18N
		data.put("USER_AGENT", userAgent); //No I18N
		data.put("PAGE_URL", pageURL); //No I18N
		data.put("REFERER", referer); //No I18N
		data.put("SERVER_APP_ID", serverAppID); //No I18N
		data.put("IS_CLIENT_PORTAL", clientPortal); //No I18N
		data.put("AGENT_IP", agentIpAddress); //No I18N
		data.put("AGENT_REQUEST_ID", agentRequestID); //No I18N
	}

	/**
	 * Records the audit server that received the audit: its IP and the id of its request.
	 */
	public void initAuditReceiveInServerInfo() {
		data.put("AUDIT_SERVER_IP", IAMUtil.getLocalHost()); //No I18N
		data.put("AUDIT_SERVER_REQUEST_ID", LogsRequestThreadlocal.getRequestID()); //No I18N
	}

	public void setMDMToken(String mdmToken) {
		data.put("MDM_TOKEN", mdmToken); //No I18N
	}

	public String getMDMToken() {
		return getString(data.get("MDM_TOKEN"));
	}

	public User getUser() {
		return user;
	}

	public AppService getAppService() {
		return appService;
	}

	public long getAuditedTime() {
		return getLong(data, "AUDITED_TIME", -1);
	}

	/**
	 * The type of the validated token; null when the audit names none.
	 */
	public IAMUtil.TokenType getTokenType() {
		String tokenType = getString(data.get("TOKEN_TYPE"));
		return tokenType == null ? null : IAMUtil.TokenType.valueOf(tokenType);
	}

	public boolean isClientPortalRequest() {
		return getBoolean(data.get("IS_CLIENT_PORTAL"));
	}

	public boolean isIAMRoleURL() {
		return getBoolean(data.get("IS_IAM_ROLE_URL"));
	}

	public String getRemoteIpAddress() {
		return getString(data.get("REMOTE_IP"));
	}

	public String getUserIpAddress() {
		return getString(data.get("USER_IP"));
	}

	public String getUserAgent() {
		return getString(data.get("USER_AGENT"));
	}

	public String getPageURL() {
		return getString(data.get("PAGE_URL"));
	}

	public String getReferer() {
		return getString(data.get("REFERER"));
	}

	public int getServerAppID() {
		return getInteger(data, "SERVER_APP_ID", -1);
	}

	public String getAgentIpAddress() {
		return getString(data.get("AGENT_IP"));
	}

	public String getAgentRequestID() {
		return getString(data.get("AGENT_REQUEST_ID"));
	}

	public String getAuditServerIpAddress() {
		return getString(data.get("AUDIT_SERVER_IP"));
	}

	public String getAuditServerRequestID() {
		return getString(data.get("AUDIT_SERVER_REQUEST_ID"));
	}
}
