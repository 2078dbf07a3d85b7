package com.zoho.accounts;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.iam.IAMCookie;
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
}
