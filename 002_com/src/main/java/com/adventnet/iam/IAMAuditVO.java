package com.adventnet.iam;

/**
 * What a service's agent tells of the request that it calls the accounts server for (the "audit"
 * parameter, in the XML of a value object): the user agent, page and referer of that request and
 * the id of the agent's request, under the column names that AuditSuccess uses.
 */
public class IAMAuditVO extends VO {

	private static final long serialVersionUID = 1L;

	public String getUserAgent() {
		return getProperty("USER_AGENT"); //No I18N
	}

	public String getPageURL() {
		return getProperty("PAGE_URL"); //No I18N
	}

	public String getReferrer() {
		return getProperty("REFERER"); //No I18N
	}

	public String getAgentServerRequestId() {
		return getProperty("AGENT_REQUEST_ID"); //No I18N
	}
}
