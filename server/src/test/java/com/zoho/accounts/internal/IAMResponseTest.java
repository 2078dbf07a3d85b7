/*
 * Wraps a proxied HttpServletResponse in IAMResponse and records every Set-Cookie header it adds,
 * in order. The tests then compare the exact header text for cookies that are set, removed and
 * given as IAMCookie objects.
 */
package com.zoho.accounts.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.adventnet.iam.IAMCookie;

public class IAMResponseTest {

	/**
	 * Headers are kept in call order, so index 0 is the first cookie written.
	 */
	private final List<String> setCookies = new ArrayList<String>();

	private HttpServletResponse response() {
		// The proxy records only addHeader calls named Set-Cookie and returns null for every other
		// method.
		return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
			if ("addHeader".equals(method.getName()) && "Set-Cookie".equals(args[0])) { //No I18N
				setCookies.add((String) args[1]);
			}
			return null;
		});
	}

	@Test
	public void tokenCookiesCarryTheirSameSiteAndPriority() {
		IAMResponse response = new IAMResponse(response());
		// Max-Age is 3600 here. The header also gets Expires, Domain, Secure, HttpOnly,
		// SameSite=None and Priority=High.
		response.setCookie("_iamadt", "token", "accounts.example.com", 3600, true, true, true, -1L); //No I18N
		// With no domain, -1 and all flags false, the header has only Path=/ and SameSite=Lax,
		// with no Max-Age or Domain.
		response.setCookie("_z_identity", "true", null, -1, false, false, false, -1L); //No I18N

		String secure = setCookies.get(0);
		assertTrue(secure, secure.startsWith("_iamadt=token;")); //No I18N
		assertTrue(secure, secure.contains("; Max-Age=3600; Expires=")); //No I18N
		assertTrue(secure, secure.contains("; Domain=accounts.example.com; Path=/; Secure; HttpOnly; SameSite=None; Priority=High")); //No I18N

		assertEquals("_z_identity=true; Path=/; SameSite=Lax", setCookies.get(1)); //No I18N
	}

	@Test
	public void removedCookieExpiresAtOnce() {
		IAMResponse response = new IAMResponse(response());
		// The one-argument form writes no Domain attribute.
		response.removeCookie("_iamoi"); //No I18N
		// The two-argument form takes the domain first and the cookie name second.
		response.removeCookie("accounts.example.com", "_iamtt"); //No I18N

		// Max-Age=0 with an Expires makes the browser drop the cookie at once.
		assertTrue(setCookies.get(0), setCookies.get(0).startsWith("_iamoi=; Max-Age=0; Expires=")); //No I18N
		assertFalse(setCookies.get(0), setCookies.get(0).contains("Domain=")); //No I18N
		assertTrue(setCookies.get(1), setCookies.get(1).contains("; Domain=accounts.example.com; Path=/")); //No I18N
	}

	@Test
	public void givenCookieKeepsItsAttributes() {
		IAMCookie cookie = new IAMCookie("_iamtt", "ticket"); //No I18N
		cookie.setSecure(true);
		cookie.setSameSiteCookie(IAMCookie.SameSiteCookie.STRICT);
		cookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
		new IAMResponse(response()).setCookie(cookie);

		// The cookie's own Secure, SameSite and Priority are written, with Path=/ added.
		assertEquals("_iamtt=ticket; Path=/; Secure; SameSite=Strict; Priority=High", setCookies.get(0)); //No I18N
	}
}
