/*
 * Parses token-pair tickets in two forms. A cookie form adt#bdt#flag splits into its two tokens. A
 * dash-separated API ticket makes getInstance return null, but it becomes a token-pair header when
 * it arrives as the ticket request parameter.
 */
package com.zoho.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.zoho.resource.AuthHeader;

public class TokenPairAuthHeaderTest {

	private static HttpServletRequest request(String ticket) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getParameter": //No I18N
				// Only the ticket parameter is answered, so any other parameter the code reads is
				// null.
				return "ticket".equals(args[0]) ? ticket : null; //No I18N
			case "getServerName": //No I18N
				return "accounts.example.com"; //No I18N
			default:
				return null;
			}
		});
	}

	@Test
	public void cookieFormOfATokenPairIsSplitIntoItsTokens() {
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance("adt1#bdt1#false", "accounts.example.com", false); //No I18N
		assertEquals("adt1", header.getAdtToken()); //No I18N
		assertEquals("bdt1", header.getBdtToken()); //No I18N
		// A dash-separated ticket, with a null server name, gives no header.
		assertNull(TokenPairManager.TokenPairAuthHeader.getInstance("1001-abc-def", null, false)); //No I18N
	}

	@Test
	public void apiTicketParameterBecomesATokenPairHeaderOfItsUser() {
		AuthHeader header = AuthHeaderManager.initAPITicketAuthHeader(request("1001-abc-def")); //No I18N
		assertTrue(header instanceof TokenPairManager.TokenPairAuthHeader);
		// The expected zuid is 1001, the part of the ticket before its first dash.
		assertEquals("1001", header.getZuid()); //No I18N
		assertEquals("1001-abc-def", header.getAuthtoken()); //No I18N
	}
}
