/*
 * Builds a single-domain cookie value from two tokens and checks that the ticket recovered from it
 * parses back into the same pair. A value already in adt#bdt form passes through unchanged.
 */
package com.zoho.accounts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SDTCookieEncodingFormatTest {

	@Test
	public void singleDomainCookieGivesBackTheTokenPairItWasBuiltFrom() {
		String sdt = TokenPairManager.TokenPairAuthHeader.SDTCookieEncodingFormat.BASE64_URL_PROTOBUF_BYTES.buildToken("adt1", "bdt1"); //No I18N
		String ticket = TokenPairManager.TokenPairAuthHeader.SDTCookieEncodingFormat.getTokenPairTicketFromSessionCookie(sdt);
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket, "accounts.example.com", false); //No I18N
		assertEquals("adt1", header.getAdtToken()); //No I18N
		assertEquals("bdt1", header.getBdtToken()); //No I18N
		assertEquals("adt1#bdt1", TokenPairManager.TokenPairAuthHeader.SDTCookieEncodingFormat.getTokenPairTicketFromSessionCookie("adt1#bdt1")); //No I18N
	}
}
