package com.adventnet.iam;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.security.ActionRule;
import com.zoho.accounts.AccountsConstants;

/**
 * The steps of validating a token of a request, which each kind of token fills in: find the
 * token in the server's cache (getTicketObj), else load it from Accounts (loadTicketObj), check
 * the request against it (isRequestAllowed), load its scopes for this service
 * (loadServiceBasedInfo), check the API's scopes (isAPIAllowed) and audit it (auditRelatedInfo).
 * fetchTicket runs the steps; init hands in the service, the client portal and the request.
 */
public abstract class AbstractTokenManager {

	/**
	 * The request attribute under which the security filter keeps the rule of the URL.
	 */
	private static final String URL_RULE_ATTRIBUTE = "urlrule"; //No I18N

	private static final String MDM_TOKEN_HEADER = "X-MDM-Token"; //No I18N

	/**
	 * How long a token that was validated stays valid in the server's cache before it is
	 * validated again: five minutes.
	 */
	private static final long CACHE_VALIDITY = 5 * 60 * 1000L;

	/**
	 * The kinds of token managers. A primitive one validates a token itself; the others validate
	 * one through a primitive manager (the custom and parent-child scopes). The clearing of caches
	 * finds each class by its path.
	 */
	public enum TokenValidationMarker {
		NORMAL("com.adventnet.iam.NormalOAuthTokenManager", true, false), //No I18N
		JWT("com.adventnet.iam.JWTOAuthTokenManager", true, false), //No I18N
		API_KEY("com.adventnet.iam.APIKeyManager", true, true), //No I18N
		CUSTOM("com.adventnet.iam.CustomOAuthTokenManager", false, false), //No I18N
		PARENT_CHILD("com.adventnet.iam.ParentChildOAuthTokenManager", false, false), //No I18N
		PARENT_CHILD_API_KEY("com.adventnet.iam.ParentChildApiKeyManager", false, true); //No I18N

		private final String classPath;
		private final boolean primitive;
		private final boolean apiKeyBased;

		TokenValidationMarker(String classPath, boolean primitive, boolean apiKeyBased) {
			this.classPath = classPath;
			this.primitive = primitive;
			this.apiKeyBased = apiKeyBased;
		}

		public String getClassPath() {
			return classPath;
		}

		public boolean isPrimitive() {
			return primitive;
		}

		public boolean isAPIKeyBased() {
			return apiKeyBased;
		}
	}

	protected final String ticket;
	protected HttpServletRequest request;
	protected String serviceName;
	protected String clientPortalZaid;
	protected ActionRule rule;
	protected String oAuthUserScope;
	protected String oAuthOrgScope;
	protected OAuthTokenManager.OAuthScopeOperation ops;
	protected AccountsConstants.DeviceVerificationMode vMode;
	/**
	 * Set for a token that an internal (IAM2) call validates: it is checked against no IP or
	 * device and gets no scopes of the service.
	 */
	protected boolean isInvokerIAM2Call;
	private boolean ticketValidated;

	public AbstractTokenManager(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * Hands in the service that the token is used for, the client portal (null for none) and
	 * the request; the scopes and operation that the API takes come from the rule of its URL.
	 */
	public void init(String serviceName, String clientPortalZaid, HttpServletRequest request) {
		this.serviceName = serviceName;
		this.clientPortalZaid = clientPortalZaid;
		this.request = request;
		this.rule = request == null ? null : (ActionRule) request.getAttribute(URL_RULE_ATTRIBUTE);
		if (rule != null) {
			initRequestAttributes(first(rule.getOAuthScopeList()), first(rule.getOrgOAuthScopeList()), OAuthTokenManager.OAuthScopeOperation.getValue(rule.getOperationType()));
		}
	}

	private static String first(List<String> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The user scope and the org scope that the API takes and the operation that it does.
	 */
	public void initRequestAttributes(String oAuthUserScope, String oAuthOrgScope, OAuthTokenManager.OAuthScopeOperation ops) {
		this.oAuthUserScope = oAuthUserScope;
		this.oAuthOrgScope = oAuthOrgScope;
		this.ops = ops;
	}

	public void setInternalRequest(boolean isInternalRequest) {
		this.isInvokerIAM2Call = isInternalRequest;
	}

	public abstract VO getTicketObj() throws IAMException;

	public abstract VO loadTicketObj() throws IAMException;

	public abstract void isRequestAllowed(VO ticketObj) throws IAMException;

	protected abstract VO loadServiceBasedInfo(VO ticketObj) throws IAMException;

	public abstract void isAPIAllowed(VO ticketObj) throws IAMException;

	public abstract VO fetchTicket() throws IAMException;

	public abstract void auditRelatedInfo(VO ticketObj);

	public abstract IAMUtil.TokenType getTokenType();

	public abstract String getCacheableExtension();

	public abstract String getAuditableTicket();

	/**
	 * What a token asks of the request beyond itself (such as the user that an org token acts
	 * for); none by default.
	 */
	public void handleCustomHeaderAction(VO ticketObj) throws IAMException {
	}

	/**
	 * The key of the token in the server's cache: the ticket and the manager's extension.
	 */
	public String getCachableToken() {
		return new StringBuilder(ticket).append(getCacheableExtension()).toString();
	}

	public boolean isCacheExpired(long startTime) {
		return System.currentTimeMillis() - startTime > CACHE_VALIDITY;
	}

	public boolean isTicketValidated() {
		return ticketValidated;
	}

	public void setTicketValidated(boolean ticketValidated) {
		this.ticketValidated = ticketValidated;
	}

	/**
	 * A proxy service hands the token on and checks no scope of its own.
	 */
	public boolean isProxyService() {
		return Boolean.parseBoolean(IAMProxy.getProperty("is.oauth.proxy.service", "false")); //No I18N
	}

	/**
	 * True when a device's MDM token is taken only with its secret.
	 */
	public static boolean isOnlyMDMSecretValidationEnabled() {
		return Boolean.parseBoolean(IAMProxy.getProperty("mdm.token.secret.validation.as.default", "false")); //No I18N
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public String getRequestURI() {
		return request == null ? null : request.getRequestURI();
	}

	public String getHeader(String name) {
		return request == null ? null : request.getHeader(name);
	}

	public String getRemoteIp() {
		return request == null ? null : IAMProxy._getIAMInstance().getRemoteIPAddr(request);
	}

	/**
	 * The MDM token of the device, from its header or else from the "token" parameter.
	 */
	public String getMdmToken() {
		if (request == null) {
			return null;
		}
		String mdmToken = request.getHeader(MDM_TOKEN_HEADER);
		return IAMUtil.isValid(mdmToken) ? mdmToken : request.getParameter("token"); //No I18N
	}
}
