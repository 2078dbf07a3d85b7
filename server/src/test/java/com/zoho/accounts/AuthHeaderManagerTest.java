/*
 * Reads an auth header from a request's Z-Authorization header and from a ticket cookie, then
 * writes that cookie back to a response. Requests and responses are dynamic proxies that answer
 * only the few servlet methods the code under test calls and return null for all others.
 */
package com.zoho.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.zoho.resource.AuthHeader;

public class AuthHeaderManagerTest {

	private static HttpServletRequest request(String zAuthorization, Cookie... cookies) {
		// Any servlet method not listed below returns null, so the code under test sees no
		// parameters, attributes or other headers.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getHeader": //No I18N
				// Only the Z-Authorization header is answered; every other header name reads as
				// absent.
				return "Z-Authorization".equals(args[0]) ? zAuthorization : null; //No I18N
			case "getCookies": //No I18N
				return cookies;
			case "getServerName": //No I18N
				return "accounts.example.com"; //No I18N
			default:
				return null;
			}
		});
	}

	@Test
	public void digestIsReadFromZAuthorization() {
		AuthHeader header = AuthHeaderManager.getZAuthorizationHeader(request("Zoho-ticket 1234-abcd")); //No I18N
		assertEquals(AuthHeader.Scheme.ticket, header.getScheme());
		assertEquals("1234-abcd", header.getAuthtoken()); //No I18N
		// A value in a scheme other than the ticket scheme gives null rather than an exception.
		assertNull(AuthHeaderManager.getZAuthorizationHeader(request("Bearer xyz"))); //No I18N
	}

	@Test
	public void ticketCookieIsWrittenBackForTheCookieDomain() {
		// The Domain attribute expected below matches the domain registered here for this cookie
		// name and set on the manager.
		AuthHeader.initCookieDomain("IAMAGENTTICKET", ".example.com"); //No I18N
		AuthHeaderManager manager = AuthHeaderManager.initFromCookie(request(null, new Cookie("IAMAGENTTICKET", "t1")), "IAMAGENTTICKET"); //No I18N
		assertTrue(manager.containsAuthHeader(null));
		manager.setCookieDomain(".example.com"); //No I18N

		List<String> setCookies = new ArrayList<String>();
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
			if ("addHeader".equals(method.getName())) { //No I18N
				// Each addHeader call is recorded as "name: value", and only the first one is
				// checked.
				setCookies.add(args[0] + ": " + args[1]);
			}
			return null;
		});
		// Passing -1 as the age leads to the expected header carrying no Max-Age or Expires
		// attribute.
		manager.setCookie(null, response, -1, false);
		assertEquals("Set-Cookie: IAMAGENTTICKET=t1; Domain=.example.com; Path=/; HttpOnly; SameSite=Lax; Priority=High", setCookies.get(0)); //No I18N
	}
}
