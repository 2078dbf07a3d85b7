package com.zoho.accounts.internal;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMCookie.CookiePriority;
import com.adventnet.iam.IAMCookie.SameSiteCookie;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.ICRESTCookie;

/**
 * The response that sign-in and sign-up code writes its cookies and headers to, whether it runs
 * in a servlet (a plain HttpServletResponse) or in a REST handler (an ICRESTUri, whose
 * representation the REST framework writes out later). Cookies are written with all their
 * IAMCookie attributes (SameSite, Priority, Expires by the browser's clock).
 */
public class IAMResponse {

	private static final Logger LOGGER = Logger.getLogger(IAMResponse.class.getName());

	private final HttpServletResponse response;
	private final ICRESTUri restUri;

	public IAMResponse(HttpServletResponse response) {
		this.response = response;
		this.restUri = null;
	}

	public IAMResponse(ICRESTUri restUri) {
		this.response = null;
		this.restUri = restUri;
	}

	/**
	 * The REST call this response belongs to; null when it wraps a servlet response.
	 */
	public ICRESTUri getRestUri() {
		return restUri;
	}

	public void setCookie(IAMCookie cookie) {
		if (response != null) {
			response.addHeader("Set-Cookie", cookie.getHeaderValue()); //No I18N
		} else if (restUri != null) {
			// ICRESTHandler.setCookie writes the IAMCookie carried as custom data.
			ICRESTCookie restCookie = new ICRESTCookie(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getMaxAge() > 0, cookie.getSecure(), cookie.isHttpOnly(), cookie.getCookiePriority() == CookiePriority.HIGH);
			restCookie.addCustomCookieData("IAMCookie", cookie); //No I18N
			restUri.getRESTRepresentation().addCookie(restCookie);
		} else {
			LOGGER.warning("No response to set the cookie " + cookie.getName() + " on"); //No I18N
		}
	}

	/**
	 * Sets a cookie on the whole site. A secure cookie gets the SameSite of secure cookies, any
	 * other SameSite=Lax, as AuthResponse sets its token cookies.
	 * @param remember the max age in seconds; -1 keeps it for the browser session
	 * @param highPriority gives Priority=High
	 * @param browserTime the browser's clock in milliseconds, or -1 to reckon Expires by the server's
	 */
	public void setCookie(String name, String value, String domain, int remember, boolean isSecure, boolean isHttpOnly, boolean highPriority, long browserTime) {
		IAMCookie cookie = new IAMCookie(name, value);
		if (domain != null) {
			cookie.setDomain(domain);
		}
		cookie.setMaxAge(remember);
		cookie.setSecure(isSecure);
		cookie.setHttpOnly(isHttpOnly);
		cookie.setSameSiteCookie(isSecure ? IAMCookie.getSameSiteForSecureCookies() : SameSiteCookie.LAX);
		if (highPriority) {
			cookie.setCookiePriority(CookiePriority.HIGH);
		}
		cookie.setCurrentBrowserTime(browserTime);
		setCookie(cookie);
	}

	/**
	 * Expires the cookie of the request's own host.
	 */
	public void removeCookie(String name) {
		removeCookie(null, name);
	}

	/**
	 * Expires the cookie set for the given domain (null for the request's own host).
	 */
	public void removeCookie(String domain, String name) {
		IAMCookie cookie = new IAMCookie(name, "");
		if (domain != null) {
			cookie.setDomain(domain);
		}
		cookie.setMaxAge(0);
		setCookie(cookie);
	}

	public void addHeader(String name, String value) {
		if (response != null) {
			response.addHeader(name, value);
		} else if (restUri != null) {
			restUri.getRESTRepresentation().setHeader(name, value);
		}
	}
}
