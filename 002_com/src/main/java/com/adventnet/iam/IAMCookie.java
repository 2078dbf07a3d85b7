package com.adventnet.iam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * A cookie with the attributes that javax.servlet's Cookie lacks: SameSite, Priority, and an
 * expiry reckoned by the browser's clock. getHeaderValue gives the Set-Cookie value that carries
 * them.
 */
public class IAMCookie extends Cookie {

	private static final long serialVersionUID = 1L;

	/**
	 * Clients that reject or mishandle SameSite=None: Safari on iOS 12 and macOS 10.14, and
	 * Chrome 51 to 66.
	 */
	private static final Pattern IOS_12 = Pattern.compile("\\(iP.+; CPU .*OS 12[_\\d]*.*\\) AppleWebKit/"); //No I18N
	private static final Pattern MACOS_10_14_SAFARI = Pattern.compile("\\(Macintosh;.*Mac OS X 10_14[_\\d]*.*\\) AppleWebKit/.*Version/.* Safari/"); //No I18N
	private static final Pattern CHROME_51_TO_66 = Pattern.compile("Chrom(e|ium)/(5[1-9]|6[0-6])\\."); //No I18N

	public enum SameSiteCookie {
		NONE("None"), //No I18N
		LAX("Lax"), //No I18N
		STRICT("Strict"); //No I18N

		private final String value;

		SameSiteCookie(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public static boolean isSameSiteIncompatibleClient(String userAgent) {
			if (userAgent == null) {
				return false;
			}
			return IOS_12.matcher(userAgent).find() || MACOS_10_14_SAFARI.matcher(userAgent).find() || CHROME_51_TO_66.matcher(userAgent).find();
		}
	}

	public enum CookiePriority {
		LOW("Low"), //No I18N
		MEDIUM("Medium"), //No I18N
		HIGH("High"); //No I18N

		private final String value;

		CookiePriority(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private SameSiteCookie sameSiteCookie = null;
	private CookiePriority cookiePriority = null;
	private long currentBrowserTime = -1;

	public IAMCookie(String name, String value) {
		super(name, value);
		setPath("/"); //No I18N
	}

	/**
	 * SameSite=None for the secure cookies, so that they reach cross-site sign-in flows; none at
	 * all for a current client that rejects SameSite=None.
	 */
	public static SameSiteCookie getSameSiteForSecureCookies() {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String userAgent = request == null ? null : request.getHeader("User-Agent"); //No I18N
		return SameSiteCookie.isSameSiteIncompatibleClient(userAgent) ? null : SameSiteCookie.NONE;
	}

	public void setSameSiteCookie(SameSiteCookie sameSiteCookie) {
		this.sameSiteCookie = sameSiteCookie;
	}

	public SameSiteCookie getSameSiteCookie() {
		return sameSiteCookie;
	}

	public void setCookiePriority(CookiePriority cookiePriority) {
		this.cookiePriority = cookiePriority;
	}

	public CookiePriority getCookiePriority() {
		return cookiePriority;
	}

	/**
	 * The time on the browser's clock in milliseconds; when positive, Expires is written by that
	 * clock so that a browser whose clock is off still keeps the cookie for its max age.
	 */
	public void setCurrentBrowserTime(long currentBrowserTime) {
		this.currentBrowserTime = currentBrowserTime;
	}

	/**
	 * The Set-Cookie header value of this cookie with all its attributes.
	 */
	public String getHeaderValue() {
		StringBuilder sb = new StringBuilder(getName()).append('=').append(getValue() == null ? "" : getValue());
		if (getMaxAge() >= 0) {
			long now = currentBrowserTime > 0 ? currentBrowserTime : System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US); //No I18N
			format.setTimeZone(TimeZone.getTimeZone("GMT")); //No I18N
			sb.append("; Max-Age=").append(getMaxAge()); //No I18N
			sb.append("; Expires=").append(format.format(new Date(now + getMaxAge() * 1000L))); //No I18N
		}
		if (getDomain() != null) {
			sb.append("; Domain=").append(getDomain()); //No I18N
		}
		if (getPath() != null) {
			sb.append("; Path=").append(getPath()); //No I18N
		}
		if (getSecure() || sameSiteCookie == SameSiteCookie.NONE) {
			// Browsers drop a SameSite=None cookie that is not also Secure.
			sb.append("; Secure"); //No I18N
		}
		if (isHttpOnly()) {
			sb.append("; HttpOnly"); //No I18N
		}
		if (sameSiteCookie != null) {
			sb.append("; SameSite=").append(sameSiteCookie.getValue()); //No I18N
		}
		if (cookiePriority != null) {
			sb.append("; Priority=").append(cookiePriority.getValue()); //No I18N
		}
		return sb.toString();
	}
}
