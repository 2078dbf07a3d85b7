package com.zoho.accounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.resource.AuthHeader;

/**
 * The credentials a request carries (its AuthHeaders, one an account), read from its headers or
 * cookies, and written back as cookies of the cookie domain. TokenPairManager keeps the token
 * pair cookies.
 */
public class AuthHeaderManager {

	protected List<AuthHeader> authHeaders = new ArrayList<AuthHeader>();

	private String cookieDomain = null;

	public AuthHeaderManager() {
	}

	/**
	 * The header that the named request header carries in the text form of AuthHeader (such as
	 * "Zoho-ticket abc"); null when the request has no such header.
	 */
	public static AuthHeader initFromAuthorizationHeader(HttpServletRequest request, String headerName) {
		String headerStr = request.getHeader(headerName);
		if (!AuthHeader.isStartsWithAuthHeaderPrefix(headerStr)) {
			return null;
		}
		return new AuthHeader(headerStr);
	}

	/**
	 * A manager holding the header that the request's Authorization header carries, if any.
	 */
	public static AuthHeaderManager initFromAuthorizationHeader(HttpServletRequest request) {
		AuthHeaderManager manager = new AuthHeaderManager();
		AuthHeader header = initFromAuthorizationHeader(request, "Authorization"); //No I18N
		if (header != null) {
			manager.addAuthHeader(header);
		}
		return manager;
	}

	/**
	 * The header sent in Z-Authorization, as the sign-in and sign-up pages send their digests.
	 */
	public static AuthHeader getZAuthorizationHeader(HttpServletRequest request) {
		return initFromAuthorizationHeader(request, "Z-Authorization"); //No I18N
	}

	/**
	 * A manager holding the ticket of the named cookie, for the request's host, if the request
	 * carries it.
	 */
	public static AuthHeaderManager initFromCookie(HttpServletRequest request, String cookieName) {
		AuthHeaderManager manager = new AuthHeaderManager();
		Cookie cookie = AccountsUtil.getCookie(request, cookieName);
		if (cookie != null && AccountsUtil.isValid(cookie.getValue())) {
			manager.addAuthHeader(AuthHeader.getInstance(cookie.getValue(), request.getServerName()));
		}
		return manager;
	}

	public void addAuthHeader(AuthHeader authHeader) {
		authHeaders.add(authHeader);
	}

	public List<AuthHeader> getAuthHeaders() {
		return authHeaders;
	}

	/**
	 * The header of the given account (null for the header of no account); null when there is
	 * none.
	 */
	public AuthHeader getAuthHeader(String zaid) {
		for (AuthHeader authHeader : authHeaders) {
			if (zaid == null ? authHeader.getZaid() == null : zaid.equals(authHeader.getZaid())) {
				return authHeader;
			}
		}
		return null;
	}

	public boolean containsAuthHeader(String zaid) {
		return getAuthHeader(zaid) != null;
	}

	public void setCookieDomain(String cookieDomain) {
		this.cookieDomain = cookieDomain;
	}

	public String getCookieDomain() {
		return cookieDomain;
	}

	/**
	 * Writes each header's ticket in its cookie, HttpOnly and of high priority; a secure cookie
	 * gets the SameSite of secure cookies, any other SameSite=Lax.
	 * @param remember the max age of the cookies in seconds; -1 keeps them for the browser session
	 */
	public void setCookie(HttpServletRequest request, HttpServletResponse response, int remember, boolean isSecure) {
		IAMResponse iamResponse = new IAMResponse(response);
		for (AuthHeader authHeader : authHeaders) {
			IAMCookie cookie = new IAMCookie(authHeader.getCookieName(), authHeader.getAuthtoken());
			if (cookieDomain != null) {
				cookie.setDomain(cookieDomain);
			}
			cookie.setSecure(isSecure);
			cookie.setHttpOnly(true);
			cookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
			cookie.setSameSiteCookie(isSecure ? IAMCookie.getSameSiteForSecureCookies() : IAMCookie.SameSiteCookie.LAX);
			cookie.setMaxAge(remember);
			iamResponse.setCookie(cookie);
		}
	}

	/**
	 * The header of the API call: the Authorization header, else the Z-Authorization header;
	 * null when the request carries neither in the text form of AuthHeader.
	 */
	public static AuthHeader initFromAuthorizationHeaderForAPI(HttpServletRequest request) {
		AuthHeader header = initFromAuthorizationHeader(request, "Authorization"); //No I18N
		return header != null ? header : getZAuthorizationHeader(request);
	}

	/**
	 * The ticket that an API call carries in its ticket parameter or its Authorization header:
	 * the API form of a token pair as a TokenPairAuthHeader, any other as the header it came in;
	 * null when the call carries none.
	 */
	public static AuthHeader initAPITicketAuthHeader(HttpServletRequest request) {
		String ticket = request.getParameter("ticket"); //No I18N
		if (!AccountsUtil.isValid(ticket)) {
			AuthHeader header = initFromAuthorizationHeaderForAPI(request);
			if (header == null || !AccountsUtil.isTokenPairAPI(header.getAuthtoken())) {
				return header;
			}
			ticket = header.getAuthtoken();
		}
		if (AccountsUtil.isTokenPairAPI(ticket)) {
			return TokenPairManager.TokenPairAuthHeader.getInstanceForAPIToken(ticket, request.getServerName(), false);
		}
		return AuthHeader.getInstance(ticket, request.getServerName());
	}

	/**
	 * The name of the cookie that the old model's ticket is kept in ("iam.cookie.name").
	 */
	public static String getIAMCookieName() {
		return AccountsConfiguration.getConfiguration("iam.cookie.name", null); //No I18N
	}

	/**
	 * Expires the cookies of the manager's headers of the account (every header when zaid is
	 * null) on the manager's cookie domain, and forgets those headers. A token pair manager
	 * expires both of its cookies.
	 */
	public static void removeAuthHeaderForAuthHeaderManager(HttpServletRequest request, HttpServletResponse response, AuthHeaderManager manager, String zaid) {
		if (manager == null) {
			return;
		}
		if (manager instanceof TokenPairManager) {
			manager.setCookie(request, response, 0, request.isSecure());
			return;
		}
		List<AuthHeader> removed = new ArrayList<AuthHeader>();
		for (AuthHeader authHeader : manager.authHeaders) {
			if (zaid != null && !zaid.equals(authHeader.getZaid())) {
				continue;
			}
			IAMCookie cookie = new IAMCookie(authHeader.getCookieName(), "");
			if (manager.cookieDomain != null) {
				cookie.setDomain(manager.cookieDomain);
			}
			cookie.setHttpOnly(true);
			cookie.setSecure(request.isSecure());
			cookie.setMaxAge(0);
			com.adventnet.iam.IAMUtil.addCookie(response, cookie);
			removed.add(authHeader);
		}
		manager.authHeaders.removeAll(removed);
	}

	// ---- members that reach the API (IAMProxy), kept apart until it builds ----

	/**
	 * The app accounts of the type that the user of the ticket is a member of; they are kept for
	 * the ticket until its cache is cleared.
	 */
	public static Credential getAppAccountDetails(int type, String ticket, IAMUtil.TokenType tokenType, long zuid) throws IAMException {
		if (ticket == null) {
			return null;
		}
		Map<Integer, Credential> byType = ORG_DATA.computeIfAbsent(getTicketKey(ticket, tokenType), key -> new ConcurrentHashMap<Integer, Credential>());
		Credential credential = byType.get(type);
		if (credential == null || credential.getZUID() != zuid) {
			List<AppAccount> appAccounts = IAMProxy.getInstance().getAppAccountVOAPI().getAppAccounts(type, zuid);
			credential = new Credential(zuid, appAccounts == null ? new AppAccount[0] : appAccounts.toArray(new AppAccount[0]));
			byType.put(type, credential);
		}
		return credential;
	}

	/**
	 * The active service orgs of the org type that the user of the ticket is a member of; they
	 * are kept for the ticket until its cache is cleared.
	 */
	public static ServiceOrg[] getServiceOrgs(String ticket, IAMUtil.TokenType tokenType, long zuid, int orgType) throws IAMException {
		if (ticket == null) {
			return null;
		}
		Map<Integer, ServiceOrg[]> byType = SERVICE_ORGS.computeIfAbsent(getTicketKey(ticket, tokenType), key -> new ConcurrentHashMap<Integer, ServiceOrg[]>());
		ServiceOrg[] serviceOrgs = byType.get(orgType);
		if (serviceOrgs == null) {
			List<ServiceOrg> list = IAMProxy.getInstance().getServiceOrgAPI().getMemberServiceOrgs(orgType, zuid, AppService.ACTIVE);
			serviceOrgs = list == null ? new ServiceOrg[0] : list.toArray(new ServiceOrg[0]);
			byType.put(orgType, serviceOrgs);
		}
		return serviceOrgs;
	}

	public static void clearOrgDataTicketCache(String ticket, IAMUtil.TokenType tokenType) {
		ORG_DATA.remove(getTicketKey(ticket, tokenType));
	}

	public static void clearServiceOrgTicketCache(String ticket, IAMUtil.TokenType tokenType) {
		SERVICE_ORGS.remove(getTicketKey(ticket, tokenType));
	}


	// ---- the orgs of a ticket's user, kept for the ticket ----

	private static final int TICKET_CACHE_SIZE = 5000;
	/** The app accounts of the user of a ticket, by the ticket's key and the app account type. */
	private static final Map<String, Map<Integer, Credential>> ORG_DATA = newTicketCache();
	/** The service orgs of the user of a ticket, by the ticket's key and the org type. */
	private static final Map<String, Map<Integer, ServiceOrg[]>> SERVICE_ORGS = newTicketCache();

	private static <V> Map<String, V> newTicketCache() {
		return Collections.synchronizedMap(new LinkedHashMap<String, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
				return size() > TICKET_CACHE_SIZE;
			}
		});
	}

	private static String getTicketKey(String ticket, IAMUtil.TokenType tokenType) {
		return tokenType + ":" + ticket; //No I18N
	}
}
